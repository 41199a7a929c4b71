// Stand-in for the map SDK's package manager, with no server: start makes sure the package list
// file is in its folder (empty at first) and then reports the list on the main thread.
package com.renvinor.packagemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class RenvinorPackageManager {
	private final File listFile;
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
