/*
 * Checks that addOrUpMyAlarm keeps one row per map and spot pair, and that getMinDistAlarm returns
 * the nearest spot of a map that has not yet alarmed.
 */
package com.brimevex.alh.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brimevex.alh.TestSupport;
import com.brimevex.alh.db.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	private static void add(String mapid, String spotid, double distance) {
		MyAlarm a = new MyAlarm();
		a.mapid = mapid;
		a.spotid = spotid;
		a.distance = distance;
		MyAlarm.addOrUpMyAlarm(a);
	}

	@Test
	public void keepsOneRowPerSpotAndSkipsAlarmed() throws Exception {
		add("paris", "spot1", 100);
		add("paris", "spot2", 200);
		add("rome", "spot1", 10);
		MyAlarm.setAlarmed("paris", "spot1");
		// Re-adding paris/spot1 updates its distance to 50 and adds no fourth row; the same spot
		// id under "rome" is a separate row.
		add("paris", "spot1", 50);
		assertEquals(3, DbHelper.getInstance().getMyAlarmDao().countOf());
		assertEquals(50, MyAlarm.findMyAlarm("paris", "spot1").distance, 0);
		// spot1 at 50 is nearer, but it stays alarmed after the update, so spot2 at 200 is chosen.
		assertEquals("spot2", MyAlarm.getMinDistAlarm("paris").spotid);

		MyAlarm.setAlarmed("paris", "spot2");
		// With every "paris" spot alarmed the result is null; the row under "rome" does not count.
		assertNull(MyAlarm.getMinDistAlarm("paris"));
	}
}
