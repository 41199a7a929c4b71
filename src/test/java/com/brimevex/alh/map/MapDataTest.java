/*
 * Checks that setContinents, given a freshly parsed city list, keeps the red point that a city
 * already had and does not set it on others.
 */
package com.brimevex.alh.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.Continent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapDataTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	@Test
	public void setContinentsKeepsKnownFlags() throws Exception {
		MapData md = MapData.getInstance();
		md.findByCityMapId("rome").setRedPoint(true);
		// The path is relative to the working directory and points to the list that the local test
		// server serves.
		String list = new String(Files.readAllBytes(Path.of("stubs/server/offlinemaps/v1/cities_list_android.json")), "UTF-8");
		md.setContinents(Continent.parseAll(new JSONObject(list).getJSONArray("continents")));

		assertTrue(md.findByCityMapId("rome").isRedPoint());
		assertFalse(md.findByCityMapId("paris").isRedPoint());
	}
}
