package com.brimevex.alh.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	/**
	 * Closes the stream if there is one, ignoring errors.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
