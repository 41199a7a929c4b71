/*
 * Runs the app's launch chain from the launcher intent and checks that it ends on MainActivity
 * with the three bottom tabs present.
 */
package com.brimevex.alh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.brimevex.alh.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesHomeWithItsTabs() throws Exception {
		List<Activity> screens = Launcher.follow();
		// The last screen is the one that started no other activity.
		Activity home = screens.get(screens.size() - 1);
		assertEquals(MainActivity.class, home.getClass());
		assertNotNull(home.findViewById(R.id.bot1));
		assertNotNull(home.findViewById(R.id.bot2));
		assertNotNull(home.findViewById(R.id.bot3));
	}
}
