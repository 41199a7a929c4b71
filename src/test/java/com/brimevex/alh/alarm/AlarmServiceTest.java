/*
 * Robolectric tests that drive AlarmService through the intents it starts for itself and the
 * alarms it schedules. Each test starts the service with an action. runWithFix then runs the
 * intent that start queued, answers the GPS request with a simulated fix, and runs any follow-up
 * start the service queued. fireNextAlarm checks that the pending alarm is due in about 10 s with
 * the expected extras, then fires it, which queues the start that the next runWithFix consumes.
 * The tests cover an alert on the page or as a notification depending on which task is on top, no
 * repeat for a spot already alerted, cancelling on stop, and a reset of a map whose files are
 * gone.
 */
package com.brimevex.alh.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;

import com.brimevex.alh.TestSupport;
import com.brimevex.alh.activity.SpotShowActivity;
import com.brimevex.alh.entity.MyAlarm;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// A fresh install comes first; the unpacked sample map then supplies the spots that the
		// fixes below are near or far from.
		TestSupport.newInstall();
		TestSupport.unpackSampleMap();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the service's last self-started intent, answering its GPS request with lon, lat. */
	private void runWithFix(double lon, double lat) {
		// Robolectric only records service starts and does not run them, so each recorded intent
		// is taken off the queue and run by hand.
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the simulated fix to the service's location listener, so whatever the
		// service queues in response exists before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// a city lookup hands the fix on to an immediate push
		intent = shadowOf(app).getNextStartedService();
		// This is null when the service acted on the fix without queuing another start.
		if (intent != null) {
			Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 2);
		}
	}

	/** Fires the scheduled alarm after checking it is due in 10 s with these extras. */
	private void fireNextAlarm(String action, String mapid) {
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// The trigger time must be now plus 10000 ms, within 1000 ms: a trigger at now + 10400
		// gives |400| < 1000 and passes, while now + 11200 fails.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 10000) < 1000);
		Intent extras = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(action, extras.getStringExtra("actionex"));
		assertEquals(mapid, extras.getStringExtra("mapidex"));
		// Firing sends the alarm's PendingIntent, and idling delivers it, so the start it leads to
		// waits for the next runWithFix.
		am.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFixNearASpotAlertsOnceAndSchedulesTheNextPush() {
		AlarmService.startService(app, AlarmService.ACTION_REQUREST_POS, null);
		// The test expects this fix to be near spot1 of the sample map.
		runWithFix(2.3376, 48.8606);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(SpotShowActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("spot1", page.getStringExtra("spot_id"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// alarmed becomes 1 for spot1, and the second round below relies on this to keep spot1
		// from alerting again.
		assertEquals(1, MyAlarm.findMyAlarm(TestSupport.SAMPLE_MAP, "spot1").alarmed);
		fireNextAlarm(AlarmService.ACTION_PUSH_POS, TestSupport.SAMPLE_MAP);

		// the app is now behind another one: the next spot comes as a notification, spot1 not again
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other", "com.other.Main");
		// With a foreign activity on top of the only task, the app counts as being in the
		// background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		runWithFix(2.3499, 48.853);
		// In the background no page is opened; the alert goes to the notification bar instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("spot2", open.getStringExtra("spot_id"));
		fireNextAlarm(AlarmService.ACTION_PUSH_POS, TestSupport.SAMPLE_MAP);
		// The same fix again, with spot2 now marked as alerted: the notification count stays at
		// one, and the next alarm falls back to a position request with no map.
		runWithFix(2.3499, 48.853);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		fireNextAlarm(AlarmService.ACTION_REQUREST_POS, null);
	}

	@Test
	public void aFixFarFromEverySpotSchedulesALookupThatExitCancels() {
		AlarmService.startService(app, AlarmService.ACTION_REQUREST_POS, null);
		// The test expects this fix to be far from every spot, so nothing opens and only a later
		// position request is scheduled.
		runWithFix(2.45, 48.89);
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent lookup = shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AlarmService.ACTION_REQUREST_POS, lookup.getStringExtra("actionex"));

		AlarmService.startService(app, AlarmService.ACTION_STOP_PUSH, null);
		// The stop intent must also be run by hand before it can cancel anything.
		Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertNull(am.peekNextScheduledAlarm());
	}

	@Test
	public void aPushOnAMapWhoseFilesAreGoneResetsItsStatus() {
		MyMap map = MyMap.findMyMap(TestSupport.SAMPLE_MAP);
		map.downid = 7;
		MyMap.addOrUpdateMap(map);
		// The map row stays in place while its spot database file is removed, so the map looks
		// present but its files are missing.
		new File(StorageUtils.getMapPath(), TestSupport.SAMPLE_MAP + "/beauty_spots.sqlite").delete();
		AlarmService.startService(app, AlarmService.ACTION_PUSH_POS, TestSupport.SAMPLE_MAP);
		runWithFix(2.3376, 48.8606);
		// The push on the broken map resets its stored status to MAP_STATUS_NONE and schedules
		// only a plain position request.
		assertEquals(MyMap.MAP_STATUS_NONE, MyMap.findMyMap(TestSupport.SAMPLE_MAP).status);
		fireNextAlarm(AlarmService.ACTION_REQUREST_POS, null);
	}
}
