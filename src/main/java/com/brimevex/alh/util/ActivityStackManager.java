/*
 * Keeps a static list of activities in the order they were added, so callers can count them, get
 * the newest, look one up by class name, or finish all of them. add, remove and finish synchronize
 * on the list itself.
 */
package com.brimevex.alh.util;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStackManager {

	static private ArrayList<Activity> sActivityList = new ArrayList<Activity>();
	static private boolean hasCreatedBeluga = false;

	static public void remove(Activity activity) {
		synchronized (sActivityList) {
			sActivityList.remove(activity);
		}
	}

	static public void add(Activity activity) {
		if (hasCreatedBeluga == false) {
			hasCreatedBeluga = true;
		}
		synchronized (sActivityList) {
			sActivityList.add(activity);
		}
	}

	static public int getActivityCount() {
		return sActivityList.size();
	}

	static public Activity getTheLastActvity() {
		int count = sActivityList.size();
		int lastIndex = count - 1;
		// An empty list gives a lastIndex of -1, so null is returned instead of indexing.
		if (lastIndex > -1) {
			return sActivityList.get(lastIndex);
		} else {
			return null;
		}
	}

	public static void finish() {
		getTheLastActvity();
		synchronized (sActivityList) {
			for (Activity act : sActivityList) {
				// Activities are finished here but not removed; each stays listed until remove is
				// called for it.
				act.finish();
			}
		}
	}

	public static void forceFinish() {
		// Kills the current process at once, so no activity lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 是否已经存在 Activity
	public static boolean isContain(String name) {
		boolean flagFind = false;
		for (Activity ac : sActivityList) {
			// Compares fully qualified class names, since that is the form getName returns.
			if (ac.getClass().getName().equals(name)) {
				flagFind = true;
				break;
			}
		}
		return flagFind;
	}
}
