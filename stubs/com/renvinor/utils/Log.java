// Stand-in for the map SDK: its log, written to Android's log.
package com.renvinor.utils;

public class Log {

	public static void error(String text) {
		android.util.Log.e("renvinor", text);
	}
}
