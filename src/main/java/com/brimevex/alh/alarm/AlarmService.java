/*
 * Runs one location check per start and then reschedules itself. A REQUREST_POS or PUSH_POS start
 * turns on GPS updates, or in debug mode a configured test position 5 s later. Each fix goes to
 * notifyLocationChanged, which reads the shared mAction and mCurMapid set by the latest
 * onStartCommand. In request mode the fix picks the city map whose bounding box contains it and
 * restarts the service with PUSH_POS_IMEDIATE. In push mode the fix is matched against that map's
 * spots to vibrate, ring, speak or notify, then the next alarm is asked of ALHApplication 10 s
 * later and GPS and the service stop.
 */
package com.brimevex.alh.alarm;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.brimevex.alh.ALHApplication;
import com.brimevex.alh.entity.MyAlarm;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.evt.EvtLocationChanged;
import com.brimevex.alh.evt.MyMapDataChanged;
import com.brimevex.alh.util.ALHSettings;
import com.brimevex.alh.util.GeoUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {
	public static final String ACTION_REQUREST_POS = "ACTION_REQUREST_POS";
	public static final String ACTION_PUSH_POS = "ACTION_PUSH_POS";
	public static final String ACTION_PUSH_POS_IMEDIATE = "ACTION_PUSH_POS_IMEDIATE";
	public static final String ACTION_STOP_PUSH = "ACTION_STOP_PUSH";

	private static final int ARM_DISPLACEMENT_DEGREES = 6;
	/**
	 * Delay in milliseconds (10 s) used for every rescheduled alarm.
	 */
	private static final long DUR = 10000L;

	private static final long MAX_LOCATION_AGE_MILLIS = TimeUnit.MINUTES.toMillis(30);
	/**
	 * Minimum time and distance between GPS updates passed to requestLocationUpdates: 30 s and 2
	 * m.
	 */
	private static final long MILLIS_BETWEEN_LOCATIONS = TimeUnit.SECONDS.toMillis(30);
	private static final long METERS_BETWEEN_LOCATIONS = 2;
	/**
	 * Action of the current run; notifyLocationChanged branches on it, so it must be set before
	 * any fix arrives.
	 */
	String mAction;
	/**
	 * Map whose spots are checked in push mode; null sends the next alarm back to request mode.
	 */
	String mCurMapid;
	/**
	 * Maps a spot id to the id of its posted notification. It is static so tryCancelNotify can
	 * reach it without a service instance, and a later alert for the same spot overwrites the
	 * entry.
	 */
	private static HashMap<String, Integer> sCurNotifySpotId
			= new HashMap<String, Integer>();
	/**
	 * Cancels the notification last posted for a spot and forgets it; a spot with no entry is
	 * ignored.
	 */
	public static void tryCancelNotify(Context c, String spid) {
		Integer id = sCurNotifySpotId.get(spid);
		if (id != null) {
			(new Notify(c)).cancelNofity(id);
			sCurNotifySpotId.remove(spid);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotify = new Notify(this);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// One listener is kept for the service's life so stopGps removes the same object it
		// registered.
		mLocationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				switch (status) {
					case LocationProvider.OUT_OF_SERVICE:
						Log.i(TAG, "当前GPS状态为服务区外状态");
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						Log.i(TAG, "当前GPS状态为暂停服务状态");
						break;
					case LocationProvider.AVAILABLE:
						Log.i(TAG, "当前GPS状态为可见状态");
						break;
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.i(TAG, "onProviderEnabled " + provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.e(TAG, "onProviderDisabled " + provider);
				// Losing GPS mid-run retries the same action in 10 s, without a map id, and shuts
				// the service down.
				setAlarm(AlarmService.this, mAction, DUR);
				stopPOS();
			}

			@Override
			public void onLocationChanged(Location l) {
				notifyLocationChanged(l);

			}

		};
	}

	public static void startService(Context c, String action, String mapid) {
		startService(c, action, mapid, null);
	}
	/**
	 * Packs the action, optional map id and optional fix into an intent; only longitude and
	 * latitude travel, so other fix fields are lost.
	 */
	public static void startService(Context c, String action, String mapid, Location l) {
		Intent intent = new Intent(c, AlarmService.class);
		intent.setAction(action);

		if (mapid != null)
			intent.putExtra("mapid", mapid);
		if (l != null) {
			intent.putExtra("loclon", l.getLongitude());
			intent.putExtra("loclat", l.getLatitude());
		}

		c.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int r = super.onStartCommand(intent, flags, startId);

		// A restart with no intent has nothing to do, and the service asks not to be restarted
		// again.
		if (intent == null)
			return START_NOT_STICKY;
		String action = intent.getAction();
		// Each start overwrites the shared state, so a start arriving while GPS is still on makes
		// the next fix follow the newest action and map.
		mAction = action;
		mCurMapid = intent.getStringExtra("mapid");
		Log.i(TAG, "onStartCommand Received one action " + action);

		if (action.equals(ACTION_REQUREST_POS)) {
			startPOS();
		} else if (action.equals(ACTION_PUSH_POS)) {
			startPOS();
		} else if (action.equals(ACTION_PUSH_POS_IMEDIATE)) {
			// The immediate variant skips GPS: it switches to push mode and feeds the carried
			// position, with a fixed 10 m accuracy, straight into the push check. Missing extras
			// default to 0, 0.
			mAction = ACTION_PUSH_POS;
			Location l = new Location("zwb push pos imediate");
			l.setLongitude(intent.getDoubleExtra("loclon", 0));
			l.setLatitude(intent.getDoubleExtra("loclat", 0));
			l.setAccuracy(10);
			notifyLocationChanged(l);
		} else if (action.equals(ACTION_STOP_PUSH)) {
			// Stopping turns off GPS, ends the service and cancels the pending alarm, which breaks
			// the reschedule chain.
			stopPOS();
			cancelAlarm(this);
		}
		return r;
	}


	// ---------------------------GPS----------------------------------------------------------------
	private Handler mHandler = new Handler();
	private LocationManager locationManager;
	private LocationListener mLocationListener;
	/**
	 * True only while real GPS updates are registered; debug mode never sets it.
	 */
	private boolean mTracking;
	private Notify mNotify;

	/**
	 * Example: a push check that alerts schedules PUSH_POS for the same map in 10 s, while one
	 * that does not alert, or has no map, schedules REQUREST_POS so the city is looked up again.
	 * Request mode does not stop here because checkPushCity restarts the service.
	 */
	protected void notifyLocationChanged(Location l) {
		EventBus.getDefault().post(new EvtLocationChanged(l));
		Log.d(TAG, "notifyLocationChanged mAction " + mAction);
		if (mAction.equals(ACTION_REQUREST_POS)) {
			checkPushCity(l);
		} else if (mAction.equals(ACTION_PUSH_POS)) {
			if (mCurMapid != null && pushPos(mCurMapid, l)) {
				setAlarm(this, ACTION_PUSH_POS, mCurMapid, DUR);
			} else {
				setAlarm(this, ACTION_REQUREST_POS, DUR);
			}
			stopPOS();
		}
	}

	/**
	 * Scans the stored maps for one whose city bounding box holds the point. The result, null when
	 * no box matches, is saved as the current city and handed to the push step together with the
	 * fix.
	 */
	private void checkPushCity(Location l) {
		List<MyMap> ms = MyMap.getAllMyMap();
		GeoUtil.Vector2D point = new GeoUtil.Vector2D(l.getLongitude(), l.getLatitude());
		String mapid = null;
		if (ms != null && ms.size() > 0) {
			for (MyMap m : ms) {
				MyMapExt ext = m.getMyMapExt();
				MyMapExt.city_info ci = ext.getCityInfo();
				if (ci != null) {
					GeoUtil.Vector2D p1 = new GeoUtil.Vector2D(
							ci.boundbox_longitude1, ci.boundbox_latitude1
					);
					GeoUtil.Vector2D p2 = new GeoUtil.Vector2D(
							ci.boundbox_longitude2, ci.boundbox_latitude2
					);
					if (GeoUtil.isInRectangle(p1, p2, point)) {
						//不做特殊处理，遇到第一个合适即返回
						mapid = m.mapid;
						break;
					}
				}
			}
		}

		ALHSettings.getInstance().setCurCityId(mapid);

		// The restart sets mCurMapid to the match and mAction to push mode; with no match the map
		// id is left out, so the push branch falls back to request mode.
		startService(this, ACTION_PUSH_POS_IMEDIATE, mapid, l);
	}

	/**
	 * Returns true only when an alert was raised. It returns false for an empty id, for a map that
	 * fails MyMapExt.isMapValid (its status is reset to none and MyMapDataChanged is posted) and
	 * for a map without spots.
	 */
	private boolean pushPos(String pushId, Location l) {
		Log.d(TAG, "pushPos pushId " + pushId);
		if (TextUtils.isEmpty(pushId))
			return false;
		if (!MyMapExt.isMapValid(pushId)) {
			MyMap m = MyMap.findMyMap(pushId, -1);
			if (m != null) {
				MyMap.setStatus(m.downid, MyMap.MAP_STATUS_NONE);
				EventBus.getDefault().post(new MyMapDataChanged());
			}
			return false;
		}
		MyMapExt ext = MyMap.getMyMapExt(pushId);
		int myDist = ALHSettings.getInstance().getVoiceDistance();
		Log.d(TAG, "VoiceDistance Setting is:" + myDist);
		double minDisRoot = Double.MAX_VALUE;
		List<MyMapExt.beauty_spots> sps = ext.getSpots();
		if (sps == null)
			return false;
		MyAlarm.clearDistance(pushId);

		Log.d(TAG, "mLocation is:" + l.getLongitude() + ","+ l.getLatitude());

		// Example: with a radius of 100 and spots at 40 and 250, only the spot at 40 is saved as a
		// MyAlarm; minDisRoot ends at 40 but is only logged.
		for (MyMapExt.beauty_spots sp : sps) {
			double minDis = sp.getMinDist(
					l.getLongitude(), l.getLatitude());
			if (minDis < myDist ) {
				Log.d(TAG, sp.name + " Min Distance is:" + minDis);

				MyAlarm ma = new MyAlarm();
				ma.mapid = pushId;
				ma.spotid = sp.id;
				ma.distance = minDis;
				ma.lasttime = System.currentTimeMillis();
				MyAlarm.addOrUpMyAlarm(ma);
			}


			if (minDis < minDisRoot) {
				minDisRoot = minDis;
			}
		}

		Log.d(TAG, ext.mapid + " minDisRoot is:" + minDisRoot);
		// The alert uses the record MyAlarm.getMinDistAlarm returns, checks it against the radius
		// again and looks its spot up again from the map data.
		MyAlarm minA = MyAlarm.getMinDistAlarm(pushId);
		if (minA != null) {
			Log.i(TAG, "Get A Min Distance is:" + minA.distance);
		}
		if (minA != null && minA.distance < myDist) {
			MyMapExt.beauty_spots sp= MyMap.getMyMapExt(minA.mapid).
					findSpot(minA.spotid);
			mNotify.vibrate();

			if (ALHSettings.getInstance().getVoiceRing()) {
				mNotify.ring(1, 0);
			}
			// Short-circuit order: with default play off the notification is posted without trying
			// speech; with it on, speech is tried, and a notification follows only if
			// SpotShowActivity could not be opened.
			if (!ALHSettings.getInstance()
					.getVoicePlayDefault() || !mNotify.tryPlayTTS(sp)) {
				int nid = mNotify.notifyS(sp);
				sCurNotifySpotId.put(sp.id, nid);
			}

			MyAlarm.setAlarmed(minA.mapid, minA.spotid);

			return true;
		}
		return false;
	}

	/**
	 * Schedules without a map id, so a PUSH_POS rescheduled this way arrives with no map and falls
	 * back to request mode.
	 */
	private void setAlarm(Context context, String action, long time_ms) {
		setAlarm(context, action, null, time_ms);
	}

	private void setAlarm(Context context, String action, String mapid, long time_ms) {
		ALHApplication.getApp().setAlarmFolk(action, mapid, time_ms);
	}

	private void cancelAlarm(Context context) {
		Log.d(TAG, "cancelAlarm");
		ALHApplication.getApp().cancelAlarmFolk();
	}

	/**
	 * True when the keyguard restricts input, i.e. the screen is locked; Notify uses it too.
	 */
	public static boolean isLockScreen(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Starts a run in either GPS mode. When lock-screen push is off and the screen is locked, or
	 * GPS cannot start, the fix is skipped: the same action is retried in 10 s and the service
	 * stops.
	 */
	private void startPOS() {
		Log.d(TAG, "startPOS");
		//先测试有没有屏幕锁
		if (!ALHSettings.getInstance().
				getVoiceLockScreenPush() && isLockScreen(this)) {
			setAlarm(AlarmService.this, mAction, DUR);
			stopPOS();
			return;
		}

		boolean suc = startGps();
		Log.d(TAG, "startGps return " + suc);
		if (!suc) {
			setAlarm(AlarmService.this, mAction, DUR);
			stopPOS();
		}
	}

	private void stopPOS() {
		stopGps();
		stopSelf();
	}

	/**
	 * Returns true at once while already tracking. In debug mode it returns true without
	 * registering anything and fakes a fix 5 s later; otherwise it fails when the GPS provider is
	 * off.
	 */
	public boolean startGps() {
		if (mTracking) {
			return true;
		}
		if (ALHSettings.getInstance().getDebug()) {
			final long delay = 5000;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					teststart();
				}
			}, delay);
			return true;
		}
		if (!locationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER)) {
			return false;
		}
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				MILLIS_BETWEEN_LOCATIONS,
				METERS_BETWEEN_LOCATIONS, mLocationListener);
		mTracking = true;
		return true;
	}

	/**
	 * Reads the test position as "longitude,latitude", e.g. "10.5,20.25", and passes it through
	 * the listener as a fix with 200 m accuracy. A missing value, or one without exactly two
	 * comma-separated parts, retries push mode in 10 s and stops.
	 */
	private void teststart() {
		Location l = new Location("zwb test");

		String pos = ALHSettings.getInstance().getTestPos();

		if (pos == null) {
			setAlarm(AlarmService.this, ACTION_PUSH_POS, DUR);
			stopPOS();
		} else {
			String[] p = pos.split(",");
			if (p == null || p.length != 2) {
				setAlarm(AlarmService.this, ACTION_PUSH_POS, DUR);
				stopPOS();
			} else {
				l.setLongitude(Double.parseDouble(p[0]));
				l.setLatitude(Double.parseDouble(p[1]));
				l.setAccuracy(200);

				mLocationListener.onLocationChanged(l);
			}
		}
	}

	/**
	 * Removes the listener only if real updates were registered, so repeated calls do nothing.
	 */
	public void stopGps() {
		if (mTracking != false) {
			locationManager.removeUpdates(mLocationListener);
			mTracking = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pairs a spot with a float distance.
	 */
	class beauty_spots_wraper {
		MyMapExt.beauty_spots sp;
		float dis;

		public beauty_spots_wraper(float dis, MyMapExt.beauty_spots sp) {
			this.sp = sp;
			this.dis = dis;
		}
	}
	;

	protected static final String TAG = "AlarmService";
	public static final boolean TEST_GPS = true;

}
