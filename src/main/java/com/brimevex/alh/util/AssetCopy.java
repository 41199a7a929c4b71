/*
 * Streams one asset from the APK into a file of the same name in a folder, 4 KB at a time.
 */
package com.brimevex.alh.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopy {

	/**
	 * Copies the asset called name into dir under the same name.
	 */
	public static void copyAssetToSDCard(AssetManager assets, String name, String dir) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(name);
			// Replaces any existing file; dir must already exist.
			out = new FileOutputStream(new File(dir, name));
			byte[] buf = new byte[4096];
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		} finally {
			// Runs even on failure, and closeStream skips a stream that never opened.
			IOUtilities.closeStream(in);
			IOUtilities.closeStream(out);
		}
	}
}
