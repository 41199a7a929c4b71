/*
 * Tests for MyMap rows and for unpacking map packages. The map helper builds an unsaved row whose
 * package path comes from makeDownFile. unzip writes a zip with the given entries to that path,
 * stores the row, starts startUnzipFile, and waits on a latch for the callback, which runs on
 * another thread. The tests check one row per mapid, which map getLast prefers, rejection of
 * entries that leave the map's folder or name another map, backslash separators, and that no
 * unpacked file is left open.
 */
package com.brimevex.alh.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimevex.alh.TestSupport;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMapTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	private static MyMap map(String mapid, int ver) {
		MyMap m = new MyMap();
		m.mapid = mapid;
		m.mapver = ver;
		m.downid = mapid.hashCode();
		m.downfilepath = m.makeDownFile();
		return m;
	}

	@Test
	public void keepsOneRowPerMapAndLastPrefersUsed() throws Exception {
		MyMap.addOrUpdateMap(map("paris", 1));
		MyMap.addOrUpdateMap(map("rome", 1));
		// A second "paris" replaces the first row: the count stays 2 and mapver becomes 2.
		MyMap.addOrUpdateMap(map("paris", 2));
		assertEquals(2, MyMap.getAllMyMap().size());
		assertEquals(2, MyMap.findMyMap("paris").mapver);

		MyMap.setLasttime("paris", false);
		// The 5 ms sleeps give the two stamps different times, so the order between them is
		// certain.
		Thread.sleep(5);
		MyMap.setLasttime("rome", false);
		assertEquals("rome", MyMap.getLast().mapid);
		// Stamping "paris" with true makes it win even though "rome" is stamped later with false.
		MyMap.setLasttime("paris", true);
		Thread.sleep(5);
		MyMap.setLasttime("rome", false);
		assertEquals("paris", MyMap.getLast().mapid);
	}

	@Test
	public void unpacksPackageAndRejectsEntriesOutsideTheMap() throws Exception {
		assertEquals(MyMap.MAP_STATUS_UNZIPED, TestSupport.unpackSampleMap().status);
		assertEquals(4, MyMap.getMyMapExt("paris").getSpots().size());

		File maps = new File(StorageUtils.getMapPath());
		// An entry that climbs out with ".." would land beside the maps folder; the unpack must
		// fail and write nothing there.
		assertFalse(unzip("../out.txt"));
		assertFalse(new File(maps.getParentFile(), "out.txt").exists());
		// Backslashes act as folder separators, so this entry points into "rome" rather than
		// "london"; the whole unpack fails and no "rome" folder appears.
		assertFalse(unzip("rome\\spot1\\voice.mp3"));
		assertFalse(new File(maps, "rome").exists());
		assertTrue(unzip("london\\info.txt"));
		assertTrue(new File(maps, "london/info.txt").exists());
	}

	@Test
	public void unpackingClosesTheFilesItOpened() throws Exception {
		assertTrue(unzip("london\\a.txt", "london\\b.txt", "london\\c.txt"));
		// Only this process's descriptors into the unpacked folder count, as other tests' threads
		// may open files meanwhile.
		Path london = new File(StorageUtils.getMapPath(), "london").toPath().toRealPath();
		int open = 0;
		// On Linux each entry here is a link to a file this process holds open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).startsWith(london))
					open++;
			} catch (IOException closed) {
			}
		}
		assertEquals(0, open);
	}

	/**
	 * Unpacks a package of map "london" holding the entries, and returns the callback's result.
	 */
	private boolean unzip(String... entries) throws Exception {
		MyMap m = map("london", 1);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(m.downfilepath))) {
			for (String entry : entries) {
				z.putNextEntry(new ZipEntry(entry));
				z.write(1);
			}
		}
		MyMap.addOrUpdateMap(m);
		// The array and the latch carry the callback's result back from the unzip thread; the wait
		// fails after 10 s.
		final boolean[] res = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		MyMap.startUnzipFile(RuntimeEnvironment.getApplication(), m, new MyMap.UnzipCb() {
			@Override
			public void onRes(boolean ok) {
				res[0] = ok;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The stored status must already be 4 after a successful callback or 2 after a failed one.
		assertEquals(res[0] ? 4 : 2, MyMap.findMyMap("london").status);
		return res[0];
	}
}
