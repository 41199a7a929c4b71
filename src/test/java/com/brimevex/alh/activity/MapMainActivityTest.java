/*
 * Tests the main continent list under Robolectric. setUp starts MapServer after a fresh install.
 * The first test holds AsyncTask work in a PausedExecutorService, so the bundled list can be
 * checked before the background refresh runs. It then runs that work and idles the main looper,
 * and the refresh's result reaches MapData and the red points of the rows. The second test taps
 * the last row and expects no activity to start.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevex.alh.MapServer;
import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.map.MapData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.newInstall();
		MapServer.start();
	}

	@Test
	public void showsBundledListAndRefreshAddsNewCityRed() throws Exception {
		PausedExecutorService worker = new PausedExecutorService();
		// Every AsyncTask started from here on waits in worker until runAll, so the refresh cannot
		// change the list before the bundled rows are checked.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		MapMainActivity a = Robolectric.buildActivity(MapMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals("欧洲 Europe", ((TextView) list.getChildAt(0).findViewById(R.id.item_text)).getText());
		assertEquals("北美洲 North America", ((TextView) list.getChildAt(2).findViewById(R.id.item_text)).getText());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_redpoint).getVisibility());
		// Florence is not in the bundled data; only the refresh can add it.
		assertNull(MapData.getInstance().findByCityMapId("florence"));

		// runAll runs the background part of the refresh, and idling the main looper then delivers
		// its result to the UI.
		worker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MapData.getInstance().findByCityMapId("florence").isRedPoint());
		// The new city turns on the red point of the Europe row (index 0) only; row 1 stays
		// hidden.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_redpoint).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_redpoint).getVisibility());
	}

	@Test
	public void aTapOnTheShadowBelowTheContinentsOpensNothing() {
		// The executor is paused and never run, so the refresh cannot rebuild the list while the
		// tap is checked.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		MapMainActivity a = Robolectric.buildActivity(MapMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The last child is the shadow row below the continents.
		View shadow = list.getChildAt(list.getCount() - 1);
		// Adding one pixel puts the touch just inside the top edge of that row.
		float y = shadow.getTop() + 1;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling one second lets any posted click or delayed start run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
