/*
 * Delivers spot alerts through vibration, a sound effect, a foreground activity launch or a
 * status-bar notification. The constructor loads the shake sound into a SoundPool under key 1,
 * which ring looks up by that key. notifyS draws ids from a static counter so each notification
 * posted in the process keeps its own id, which callers keep to cancel it later.
 */
package com.brimevex.alh.alarm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.brimevex.alh.R;
import com.brimevex.alh.activity.SpotShowActivity;
import com.brimevex.alh.entity.MyMapExt;

import java.util.HashMap;
import java.util.List;

public class Notify {
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder = null;
	Context mContext;
	SoundPool mSoundPool;
	HashMap<Integer, Integer> spMap;

	public Notify(Context c) {
		mContext = c;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 5 simultaneous streams on the music stream, whose volume ring also reads.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, mSoundPool.load(mContext, R.raw.shake_sound, 1));
	}

	public void vibrate() {
		// Off/on durations in ms: wait 200, buzz 100, wait 200, buzz 100; -1 plays the pattern
		// once.
		long[] pattern = {200, 100, 200, 100};
		boolean isRepeat = false;
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public void ring(int sound, int number) {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: volume 6 of a maximum of 15 gives 0.4 on both channels. number is the loop
		// count, so 0 plays the sound once.
		float volumnRatio = volumnCurrent / audioMaxVolumn;

		mSoundPool.play(spMap.get(sound), volumnRatio, volumnRatio, 1, number, 1f);
	}

	/**
	 * True only when the top task's top activity belongs to another package; an empty task list
	 * counts as being in front.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens SpotShowActivity with play set only when the app is in front and the screen is
	 * unlocked; NEW_TASK lets a service context start it. Returns whether it was opened.
	 */
	public boolean tryPlayTTS(MyMapExt.beauty_spots sp) {
		boolean result = false;
		if (!isApplicationBroughtToBackground(mContext)
				&& !AlarmService.isLockScreen(mContext)) {
			Intent intent = new Intent(mContext, SpotShowActivity.class);
			intent.putExtra("my_map_id", sp.parentMapId);
			intent.putExtra("spot_id", sp.id);
			intent.putExtra("play", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			result = true;
		}

		return result;
	}

	private static int sNidAddOne = 0;
	public int notifyS(MyMapExt.beauty_spots sp) {

		// Incremented before use, so the first id is the ic_launcher resource value plus 1.
		sNidAddOne ++;
		final int nid = R.drawable.ic_launcher + sNidAddOne;
		Notification n = buildNotification2(sp, nid);
		mNotificationManager.notify(nid, n);
		return nid;
	}

	public void cancelNofity(int nid) {
		mNotificationManager.cancel(nid);
	}

	/**
	 * The notification id doubles as the PendingIntent request code, so each alert keeps its own
	 * intent extras; FLAG_UPDATE_CURRENT refreshes the extras if a code repeats.
	 */
	private Notification buildNotification2(MyMapExt.beauty_spots sp, int requestCode) {
		Intent intent = new Intent(mContext, SpotShowActivity.class);
		intent.putExtra("my_map_id", sp.parentMapId);
		intent.putExtra("spot_id", sp.id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Notification n = new Notification(R.drawable.a_logo_notification,
				"Hello,there!", System.currentTimeMillis());
		// Plain assignment, so it must come before the flags OR-ed in below.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		n.tickerText = "New Push Alert!";
		// 向系统状态栏通知报警。

		// 如果需要LED:
		n.defaults |= Notification.DEFAULT_LIGHTS;
		n.ledARGB = Color.GREEN;  // 绿灯
		n.ledOnMS = 300;          // 闪光时间300ms
		n.ledOffMS = 1000;        // 闪光时间间隔
		n.flags |= Notification.FLAG_SHOW_LIGHTS;

		PendingIntent contentIntent = PendingIntent.getActivity(
				mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(mContext, sp.name,
				"Hi, You have a Push Alarm!", contentIntent);
		return n;
	}

	/**
	 * Builds the alert with a back stack of SpotShowActivity's declared parents, using the shared
	 * builder.
	 */
	private synchronized Notification buildNotification(MyMapExt.beauty_spots sp, int requestCode) {
		Intent intent = new Intent(mContext, SpotShowActivity.class);
		intent.putExtra("my_map_id", sp.parentMapId);
		intent.putExtra("spot_id", sp.id);

		TaskStackBuilder tb = TaskStackBuilder.create(mContext);
		tb.addParentStack(SpotShowActivity.class);
		tb.addNextIntent(intent);

		PendingIntent pendingintent = tb.getPendingIntent(requestCode,
				PendingIntent.FLAG_UPDATE_CURRENT);

		final Notification notification = createNotificationBuilder(sp.name)
				.setContentIntent(pendingintent)
				.setAutoCancel(true)
				.build();

		return notification;
	}

	/**
	 * One builder is reused and changed on each call; synchronized so concurrent calls do not mix
	 * their titles.
	 */
	private synchronized NotificationCompat.Builder createNotificationBuilder(String title) {
		if (mBuilder == null) {
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setSmallIcon(R.drawable.a_logo_notification);
		}
		mBuilder.setContentTitle(title);
		mBuilder.setTicker("New Push Alert!");
		mBuilder.setContentText("Hi, You have a Push Alarm!");

		return mBuilder;
	}
}
