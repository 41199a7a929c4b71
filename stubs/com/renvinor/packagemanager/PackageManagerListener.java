// Stand-in for the map SDK: receives a package manager's events; every method does nothing by
// default.
package com.renvinor.packagemanager;

public abstract class PackageManagerListener {

	public void onPackageCancelled(String id, int version) {
	}

	public void onPackageFailed(String id, int version) {
	}

	public void onPackageListFailed() {
	}

	public void onPackageListUpdated() {
	}

	public void onPackageStatusChanged(String id, int version, PackageStatus status) {
	}

	public void onPackageUpdated(String id, int version) {
	}
}
