package com.brimevex.alh;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The map list server's stand-in for the tests: Python's static file server on the sample
 * folder, started once per JVM unless something already answers on 127.0.0.1 port 80.
 */
public class MapServer {

	private static boolean sStarted;

	public static synchronized void start() throws Exception {
		if (sStarted) {
			return;
		}
		if (!answers()) {
			final Process p = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
					"--directory", "stubs/server").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					p.destroy();
				}
			});
			for (int i = 0; i < 100 && !answers(); i++) {
				Thread.sleep(100);
			}
		}
		sStarted = true;
	}

	private static boolean answers() {
		try {
			new Socket("127.0.0.1", 80).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fetches url into dest as the download manager does.
	 */
	public static void fetch(String url, String dest) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, Path.of(dest));
		}
	}
}
