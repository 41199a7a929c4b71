/*
 * Relays alarm broadcasts to AlarmService, passing on the action and map id carried in the
 * broadcast's extras.
 */
package com.brimevex.alh.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String ALARM_ACTION = "com.brimevex.action.ALARM_ACTION";
	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras use the "ex" keys; startService re-packs the map id under "mapid" for the
		// service.
		String action = intent.getStringExtra("actionex");
		String mapid = intent.getStringExtra("mapidex");
		Log.i(TAG, "Received one action " + action);
		AlarmService.startService(context, action, mapid);
	}
}
