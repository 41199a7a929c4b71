/*
 * Runs the map-download flow against the local MapServer and the shadow DownloadManager. enqueue
 * stores a map as downloading and enqueues its package; the test writes the package bytes to the
 * request's destination. complete then marks the request successful, broadcasts completion, runs
 * the DownloadService that the receiver started, and polls until the map's unzip thread ends. A
 * full package must end as MAP_STATUS_UNZIPED with its files unpacked and the package deleted. A
 * truncated package must fall back to MAP_STATUS_DOWNLOADED, and the red point is set in both
 * cases.
 */
package com.brimevex.alh.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.brimevex.alh.MapServer;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.map.MapData;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.newInstall();
		MapServer.start();
		app = RuntimeEnvironment.getApplication();
		// download ids start at 1, as a device's do (the shadow manager's start at 0)
		ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
	}

	/**
	 * Stores the city's map as downloading with its package enqueued, as the download flow does,
	 * and returns the manager's request.
	 */
	private ShadowDownloadManager.ShadowRequest enqueue(String mapid) {
		City city = MapData.getInstance().findByCityMapId(mapid);
		MyMap m = new MyMap();
		m.mapid = mapid;
		m.mapver = city.getMapVersion();
		m.status = MyMap.MAP_STATUS_DOWNLOADING;
		// The id returned by insert is stored as downid, and getRequest below uses it to find the
		// same request in the shadow manager.
		m.downid = Downloader.getInstance().insert(city.getDownloadAddress(), mapid + ".zip", city.getCombinedName());
		m.downfilepath = m.makeDownFile();
		MyMap.addOrUpdateMap(m);
		return shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(m.downid));
	}

	/**
	 * Marks the download done, broadcasts its completion, runs the service the receiver starts
	 * and waits for the unzip; returns the map as stored then.
	 */
	private MyMap complete(ShadowDownloadManager.ShadowRequest r) throws Exception {
		// A shadow request never finishes on its own, so its status is set before the broadcast
		// and is already there when the completion is handled.
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId()));
		// Idling delivers the broadcast to the app's receiver, which records the start of
		// DownloadService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		// The loop polls at most 300 × 20 ms = 6 s while the unzip thread runs; on timeout the map
		// is returned in whatever state it has, and the asserts then fail.
		for (int i = 0; i < 300 && MyMap.isTrdRunning(MyMap.findMyMapByDownId(r.getId()).mapid); i++) {
			Thread.sleep(20);
		}
		return MyMap.findMyMapByDownId(r.getId());
	}

	@Test
	public void completionUnpacksToStatus4OrBackTo2() throws Exception {
		ShadowDownloadManager.ShadowRequest r = enqueue("paris");
		// Writes what the server serves at the request's URI to the request's destination, in
		// place of the manager's real download.
		MapServer.fetch(r.getUri().toString(), r.getDestination().getPath());
		MyMap m = complete(r);
		assertEquals(MyMap.MAP_STATUS_UNZIPED, m.status);
		assertTrue(m.redpoint);
		assertTrue(MapData.getInstance().findByCityMapId("paris").isRedPoint());
		assertTrue(new File(StorageUtils.getMapPath(), "paris/spot1/voice.mp3").exists());
		// After a successful unpack the downloaded package file is removed.
		assertFalse(new File(m.downfilepath).exists());

		// a package cut short fails to unpack
		r = enqueue("rome");
		byte[] zip = Files.readAllBytes(new File(TestSupport.SERVER_DIR, "paris.zip").toPath());
		try (FileOutputStream out = new FileOutputStream(r.getDestination().getPath())) {
			// Only the first half of the bytes of a valid package is written, so the zip is cut
			// off mid-stream.
			out.write(Arrays.copyOf(zip, zip.length / 2));
		}
		m = complete(r);
		assertEquals(MyMap.MAP_STATUS_DOWNLOADED, m.status);
		// The red point is still set when unpacking fails.
		assertTrue(m.redpoint);
	}
}
