/*
 * Wraps a single package manager rooted at the app's package storage path and passes its callbacks
 * on to any number of registered listeners. A native library is loaded when the class is
 * initialized, and creating an instance builds and starts the manager right away; the shared
 * instance is built from the application context. Listeners sit in a list guarded by its own lock,
 * and the hub holds that lock while it calls each listener, so adding or removing from another
 * thread waits until that dispatch ends. The failure of a single package is not passed on.
 */
package com.brimevex.alh.map;

import android.content.Context;
import android.os.Handler;

import com.renvinor.packagemanager.RenvinorPackageManager;
import com.renvinor.packagemanager.PackageManagerListener;
import com.renvinor.packagemanager.PackageStatus;
import com.brimevex.alh.ALHApplication;
import com.brimevex.alh.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class MapDownMgr {

	static {
		// Runs once at class initialization, before any manager is built.
		System.loadLibrary("renvinor_maps_sdk");
	}

	private static MapDownMgr sInstance;
	private Context mContext;
	private Handler handler = new Handler();
	private List<PackageManagerListener> listeners = new ArrayList<PackageManagerListener>();
	private RenvinorPackageManager packageManager;

	/**
	 * Each construction builds and starts its own package manager, separate from the shared
	 * instance.
	 */
	public MapDownMgr(Context c) {
		mContext = c;
		setPackageManagerToExternal(c);
	}

	public static MapDownMgr getInstance() {
		if (sInstance == null) {
			// Uses the application context so the shared instance is not tied to any one screen.
			sInstance = new MapDownMgr(ALHApplication.getApp());
		}
		return sInstance;
	}

	public void addPackageManagerListener(PackageManagerListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	public void removePackageManagerListener(PackageManagerListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private int i;

	public RenvinorPackageManager getRenvinorPackageManager() {
		return packageManager;
	}

	/**
	 * The hub is attached before start, so events raised once the manager runs reach the
	 * registered listeners.
	 */
	public void setPackageManagerToExternal(Context c) {
		packageManager = new RenvinorPackageManager(c, StorageUtils.getRenvinorPath());
		packageManager.setPackageManagerListener(new PackageListenerHub());
		packageManager.start();
	}

	// Forwards package manager events to all registered listeners.
	private class PackageListenerHub extends PackageManagerListener {
		@Override
		public void onPackageCancelled(final String id, final int version) {
			synchronized (listeners) {
				for (PackageManagerListener listener : listeners) {
					listener.onPackageCancelled(id, version);
				}
			}

		}

		/**
		 * The body is empty, so listeners never receive single-package failures.
		 */
		public void onPackageFailed(final String id, final int version) {
		}

		@Override
		public void onPackageListFailed() {
			synchronized (listeners) {
				for (PackageManagerListener listener : listeners) {
					listener.onPackageListFailed();
				}
			}
		}

		@Override
		public void onPackageListUpdated() {
			synchronized (listeners) {
				for (PackageManagerListener listener : listeners) {
					listener.onPackageListUpdated();
				}
			}

		}

		@Override
		public void onPackageStatusChanged(final String id, final int version, final PackageStatus status) {
			// The lock is held for the whole loop, so the listener list cannot change mid-dispatch
			// from another thread.
			synchronized (listeners) {
				for (PackageManagerListener listener : listeners) {
					listener.onPackageStatusChanged(id, version, status);
				}
			}
		}

		@Override
		public void onPackageUpdated(final String id, final int version) {
			synchronized (listeners) {
				for (PackageManagerListener listener : listeners) {
					listener.onPackageUpdated(id, version);
				}
			}
		}
	}
}
