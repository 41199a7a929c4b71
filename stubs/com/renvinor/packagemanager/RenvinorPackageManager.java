// Stand-in for the map SDK's package manager, with no server: start loads the package list stored
// in its folder (one package id a line, empty at first) and then reports it on the main thread.
package com.renvinor.packagemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RenvinorPackageManager {
	private final File listFile;
	private final List<String> packages = new ArrayList<String>();
	private PackageManagerListener listener;

	public RenvinorPackageManager(Context context, String folder) {
		listFile = new File(folder, "packages.txt");
	}

	public void setPackageManagerListener(PackageManagerListener listener) {
		this.listener = listener;
	}

	public void start() {
		boolean loaded = true;
		try {
			listFile.getParentFile().mkdirs();
			listFile.createNewFile();
			packages.addAll(Files.readAllLines(listFile.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			loaded = false;
		}
		final boolean ok = loaded;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok)
					listener.onPackageListUpdated();
				else
					listener.onPackageListFailed();
			}
		});
	}
}
