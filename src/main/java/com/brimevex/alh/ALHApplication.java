package com.brimevex.alh;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brimevex.alh.alarm.AlarmReceiver;

public class ALHApplication extends Application {

	private static ALHApplication sApp;

	/**
	 * Shared by the lists that show map pictures: cached in memory and on disk.
	 */
	public static DisplayImageOptions displayImageOptions;

	public static ALHApplication getApp() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Schedules AlarmReceiver to start AlarmService with action and mapid after delayMs. A new
	 * call replaces the pending one.
	 */
	public void setAlarmFolk(String action, String mapid, long delayMs) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
				alarmIntent(action, mapid));
	}

	public void cancelAlarmFolk() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(alarmIntent(null, null));
	}

	private PendingIntent alarmIntent(String action, String mapid) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction(AlarmReceiver.ALARM_ACTION);
		intent.putExtra("actionex", action);
		intent.putExtra("mapidex", mapid);
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
