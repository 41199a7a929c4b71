package com.brimevex.alh;

import com.brimevex.alh.activity.SplashActivity;
import com.brimevex.alh.db.DbHelper;
import com.brimevex.alh.download.Downloader;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.map.MapData;
import com.brimevex.alh.util.ALHSettings;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up of the tests: a fresh install for each test, and the sample map of the stand-in
 * server unpacked as a finished download is.
 */
public class TestSupport {

	public static final String SAMPLE_MAP = "paris";
	public static final File SERVER_DIR = new File("stubs/server/offlinemaps/v1");

	/**
	 * Clears what the app keeps for the life of its process, since the tests share one, then
	 * loads the bundled map list as the start does.
	 */
	public static void newInstall() {
		DbHelper.release();
		ReflectionHelpers.setStaticField(StorageUtils.class, "sBasePath", null);
		ReflectionHelpers.setStaticField(StorageUtils.class, "sMyBasePath", null);
		ReflectionHelpers.setStaticField(StorageUtils.class, "vss", null);
		ReflectionHelpers.setStaticField(MapData.class, "sInstance", null);
		ReflectionHelpers.setStaticField(ALHSettings.class, "sALHSettings", null);
		ReflectionHelpers.setStaticField(Downloader.class, "sInstance", null);
		ReflectionHelpers.setStaticField(MyMap.class, "sExts", new HashMap<String, MyMapExt>());
		SplashActivity.sInited = false;
		MapData.getInstance().loadData(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores the sample map as downloaded and unpacks its package through MyMap.
	 */
	public static MyMap unpackSampleMap() throws Exception {
		MyMap map = new MyMap();
		map.mapid = SAMPLE_MAP;
		map.mapver = 1;
		map.cityname = "Paris";
		map.downid = 1;
		map.status = MyMap.MAP_STATUS_UNZIPING;
		map.downfilepath = map.makeDownFile();
		Files.copy(new File(SERVER_DIR, SAMPLE_MAP + ".zip").toPath(), new File(map.downfilepath).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		MyMap.addOrUpdateMap(map);
		final CountDownLatch done = new CountDownLatch(1);
		MyMap.startUnzipFile(RuntimeEnvironment.getApplication(), map, new MyMap.UnzipCb() {
			@Override
			public void onRes(boolean ok) {
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);
		while (MyMap.isTrdRunning(SAMPLE_MAP)) {
			Thread.sleep(10);
		}
		return MyMap.findMyMap(SAMPLE_MAP);
	}
}
