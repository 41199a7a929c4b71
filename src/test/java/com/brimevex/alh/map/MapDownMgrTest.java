/*
 * Checks that a listener added to MapDownMgr is told when the package list is updated.
 */
package com.brimevex.alh.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimevex.alh.TestSupport;
import com.renvinor.packagemanager.PackageManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapDownMgrTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
		// Clearing the singleton gives each test a new manager with none of the listeners from
		// earlier tests.
		ReflectionHelpers.setStaticField(MapDownMgr.class, "sInstance", null);
	}

	@Test
	public void handsPackageEventToAddedListener() {
		final boolean[] updated = { false };
		MapDownMgr.getInstance().addPackageManagerListener(new PackageManagerListener() {
			@Override
			public void onPackageListUpdated() {
				updated[0] = true;
			}
		});
		// Idling runs anything the manager posted to the main looper before the flag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(updated[0]);
	}
}
