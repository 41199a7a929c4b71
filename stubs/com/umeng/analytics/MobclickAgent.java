// Stand-in for the Umeng analytics SDK: analytics is not rebuilt; the events are only recorded.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	private static final List<String> sEvents = new ArrayList<String>();

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		synchronized (sEvents) {
			sEvents.add(eventId + map);
		}
	}

	/**
	 * The recorded events, each its id followed by its values.
	 */
	public static List<String> getEvents() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}
}
