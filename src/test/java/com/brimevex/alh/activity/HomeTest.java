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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.SplashPush;
import com.brimevex.alh.util.ALHSettings;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String nextScreen(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstStartPassesSplashStartsPushAndReachesHome() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(AlarmService.ACTION_REQUREST_POS, shadowOf(app).getNextStartedService().getAction());
		idle(1);
		assertNull(nextScreen(splash));
		idle(1);
		assertEquals(MainActivity.class.getName(), nextScreen(splash));
		assertTrue(splash.isFinishing());

		// started again while the app runs: straight home, no second push
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextScreen(again));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void storedPromotionInItsWindowIsShownWithSkip() {
		SplashPush sp = new SplashPush();
		sp.images = "file://" + new File(TestSupport.SERVER_DIR, "splash1.png").getAbsolutePath();
		sp.availableTimeWindowStart = "2020-01-01 00:00:00";
		sp.availableTimeWindowEnd = "2099-12-31 11:59:59";
		sp.destUrl = sp.description = "";
		sp.displayTime = 5;
		sp.gotpic = true;
		SplashPush.addOne(sp);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_img_net).getVisibility());
		idle(3);
		assertNull(nextScreen(splash));
		splash.findViewById(R.id.splash_ignore).performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(splash));
	}

	@Test
	public void lastMapSaysThereIsNoneOrOpensTheUsedOne() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.bot1).performClick();
		assertEquals("没有离线地图，请下载！", ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(home));

		TestSupport.unpackSampleMap();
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
		ALHSettings s = ALHSettings.getInstance();
		assertEquals(50, s.getVoiceDistance());
		assertFalse(s.getVoiceRing());
		assertTrue(s.getVoiceLockScreenPush());
		assertFalse(s.getVoicePlayDefault());

		Activity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CompoundButton) reopened.findViewById(R.id.voice_set_distance_50)).isChecked());
		assertFalse(((CompoundButton) reopened.findViewById(R.id.voice_set_ring)).isChecked());
		reopened.findViewById(R.id.set1).performClick();
		assertEquals(FeedBackActivity.class.getName(), nextScreen(reopened));
	}

	@Test
	public void feedbackWithTextIsSentAndEmptyTextIgnored() {
		Activity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fb.findViewById(R.id.fb_ok).performClick();
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.feedback_txt)).setText("地图很好用");
		fb.findViewById(R.id.fb_ok).performClick();
		assertTrue(fb.isFinishing());
	}
}
