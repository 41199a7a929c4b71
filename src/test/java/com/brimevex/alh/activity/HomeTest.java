/*
 * Robolectric tests of the splash, home, settings and feedback screens: each builds a real
 * activity and checks what it started, toasted or saved. setUp runs TestSupport.newInstall before
 * each test, so process-wide state left by earlier tests is cleared and the map list is reloaded.
 * Two tests unpack the sample map midway to compare the same action without and with a downloaded
 * map.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.SplashPush;
import com.brimevex.alh.util.ALHSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.newInstall();
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock by that many seconds, running every task due by then; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String nextScreen(Activity a) {
		// Consumes the most recent start, so repeated calls walk back through earlier ones.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends a raw event straight to the view at view-local coordinates, bypassing the window.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void firstStartStartsPushAndALaterOneGoesStraightHome() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(AlarmService.ACTION_REQUREST_POS, shadowOf(app).getNextStartedService().getAction());

		// A second splash in the same process goes straight to MainActivity and starts no service.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextScreen(again));
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static void storePromotion(String start) {
		SplashPush sp = new SplashPush();
		sp.images = "file://" + new File(TestSupport.SERVER_DIR, "splash1.png").getAbsolutePath();
		sp.availableTimeWindowStart = start;
		sp.availableTimeWindowEnd = "2099-12-31 23:59:59";
		sp.destUrl = "http://downloads.example/";
		sp.description = "";
		sp.displayTime = 5;
		sp.gotpic = true;
		SplashPush.addOne(sp);
	}

	@Test
	public void promotionShowsOnlyInItsWindowAndItsPictureOpensItsLink() {
		// In a zone where it is now past 6:00, a window that opens at 12:30 today has not opened.
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// now / 3600000 % 24 is the current UTC hour h, and an offset of 6 - h hours makes local
		// time 6:xx; at 14:20 UTC, h is 14 and the offset is -8 hours, giving 06:20.
		TimeZone.setDefault(new SimpleTimeZone((int) (6 - now / 3600000 % 24) * 3600000, "morning"));
		try {
			// Digits and colons are not pattern letters, so 12:30:00 is copied literally after
			// today's date in the new zone.
			storePromotion(new SimpleDateFormat("yyyy-MM-dd 12:30:00").format(new Date(now)));
			ActivityController<SplashActivity> early = Robolectric.buildActivity(SplashActivity.class).setup();
			assertEquals(View.GONE, early.get().findViewById(R.id.splash_img_net).getVisibility());
			early.destroy();
			// Cleared so the promotion stored below is the only one.
			SplashPush.clearAll();
		} finally {
			// Restored in finally so a failed assertion does not leave other tests in the shifted
			// zone.
			TimeZone.setDefault(zone);
		}

		// A window from 2020 to 2099 contains the present, so this splash shows the picture.
		storePromotion("2020-01-01 00:00:00");
		// Reset as newInstall does, because the splash built above ran in this same process.
		SplashActivity.sInited = false;
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_img_net).getVisibility());
		idle(3);
		// Three seconds in, the splash has not moved on by itself.
		assertNull(nextScreen(splash));
		splash.findViewById(R.id.splash_img_net).performClick();
		// The link is started last, so it stands in front of home.
		Intent link = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://downloads.example/", link.getDataString());
		// With the link consumed, the next intent is home, which was started before it.
		assertEquals(MainActivity.class.getName(), nextScreen(splash));
	}

	@Test
	public void aTapOnTheGlobeOpensTheCountryOnlyWithADownloadedMap() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View globe = ((ViewGroup) home.findViewById(R.id.main_gl)).getChildAt(0);
		float x = globe.getWidth() / 2f;
		float y = globe.getHeight() / 2f;
		// A drag turns the globe by 0.3 degrees a pixel: France, around 6 E 48 N, comes to the centre.
		touch(globe, MotionEvent.ACTION_DOWN, x, y);
		// At 0.3 degrees a pixel, 580 px is 174 degrees across and 150 px is 45 degrees down.
		touch(globe, MotionEvent.ACTION_MOVE, x + 580, y + 150);
		touch(globe, MotionEvent.ACTION_UP, x + 580, y + 150);
		assertNull(nextScreen(home));
		touch(globe, MotionEvent.ACTION_DOWN, x, y);
		touch(globe, MotionEvent.ACTION_UP, x, y);
		// Runs tasks already queued on the main looper before the toast and the start are checked.
		idle(0);
		assertEquals("没有可用的地图!", ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(home));

		// With the sample map unpacked, the same centre tap now opens the country screen.
		TestSupport.unpackSampleMap();
		touch(globe, MotionEvent.ACTION_DOWN, x, y);
		touch(globe, MotionEvent.ACTION_UP, x, y);
		idle(0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MapCountryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra(MapCountryActivity.CONTINENT, -1));
		assertEquals(0, open.getIntExtra(MapCountryActivity.COUNTRYIDX, -1));
	}

	@Test
	public void lastMapSaysThereIsNoneOrOpensTheUsedOne() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.bot1).performClick();
		assertEquals("没有离线地图，请下载！", ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(home));

		TestSupport.unpackSampleMap();
		// Marks the sample map as last used, which bot1 then opens by its mapid.
		MyMap.setLasttime(TestSupport.SAMPLE_MAP, true);
		home.findViewById(R.id.bot1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MapShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(TestSupport.SAMPLE_MAP, open.getStringExtra("mapid"));
	}

	@Test
	public void settingsSaveTheDistanceAndSwitches() {
		Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CompoundButton) set.findViewById(R.id.voice_set_ring)).isChecked());
		set.findViewById(R.id.voice_set_distance_50).performClick();
		set.findViewById(R.id.voice_set_ring).performClick();
		set.findViewById(R.id.voice_set_playvoice).performClick();
		// Each click has already been saved by the time the singleton is read.
		ALHSettings s = ALHSettings.getInstance();
		assertEquals(50, s.getVoiceDistance());
		assertFalse(s.getVoiceRing());
		assertTrue(s.getVoiceLockScreenPush());
		assertFalse(s.getVoicePlayDefault());

		// A fresh activity shows the saved choices, so they were stored and not just kept in the
		// first screen.
		Activity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CompoundButton) reopened.findViewById(R.id.voice_set_distance_50)).isChecked());
		assertFalse(((CompoundButton) reopened.findViewById(R.id.voice_set_ring)).isChecked());
		reopened.findViewById(R.id.set1).performClick();
		assertEquals(FeedBackActivity.class.getName(), nextScreen(reopened));
	}

	@Test
	public void feedbackWithTextIsSentAndEmptyTextIgnored() {
		Activity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// With empty text the click leaves the screen open.
		fb.findViewById(R.id.fb_ok).performClick();
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.feedback_txt)).setText("地图很好用");
		fb.findViewById(R.id.fb_ok).performClick();
		assertTrue(fb.isFinishing());
	}
}
