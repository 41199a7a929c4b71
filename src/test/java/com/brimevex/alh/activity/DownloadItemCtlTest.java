/*
 * Binds map rows through DownloadItemCtl and checks the status and size texts. It first checks
 * stored maps alone, then a download whose state the test sets on the shadow download manager
 * between binds.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.download.Downloader;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.map.MapData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemCtlTest {

	private Activity activity;
	private DownloadItemCtl ctl;
	private City city;

	@Before
	public void setUp() {
		// Loads the map list, so findByCityMapId below can find paris.
		TestSupport.newInstall();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ctl = new DownloadItemCtl(activity);
		city = MapData.getInstance().findByCityMapId("paris");
	}

	/**
	 * Fills a country list row for the map and returns its status text and its size or progress
	 * text.
	 */
	private String row(MyMap m) {
		View v = activity.getLayoutInflater().inflate(R.layout.listitem_mapsub, null);
		// SubViewHolder is an inner class, so it needs ctl as its enclosing instance.
		DownloadItemCtl.SubViewHolder h = ctl.new SubViewHolder();
		h.root = v;
		h.title = (TextView) v.findViewById(R.id.item_text);
		h.statusbtn = (ImageView) v.findViewById(R.id.item_status);
		h.stText = (TextView) v.findViewById(R.id.item_mapsize);
		h.sizeOrProg = (TextView) v.findViewById(R.id.item_downprog);
		h.rp = (ImageView) v.findViewById(R.id.item_redpoint);
		ctl.setDownView(h, m, city);
		return h.stText.getText() + "|" + h.sizeOrProg.getText();
	}

	private static MyMap map(int status, int ver, long downid) {
		MyMap m = new MyMap();
		m.mapid = "paris";
		m.status = status;
		m.mapver = ver;
		m.downid = downid;
		return m;
	}

	@Test
	public void rowTextFollowsStatusAndManagerState() throws Exception {
		// No stored map, and a map of status 4 and version 1, both show an empty status with the
		// size text.
		assertEquals("|11.1K", row(null));
		assertEquals("|11.1K", row(map(4, 1, 0)));
		// Only the version differs from the line above, and a status label appears.
		assertEquals("升级|11.1K", row(map(4, 0, 0)));
		assertEquals("请解压|11.1K", row(map(2, 1, 0)));
		assertEquals("解压异常|11.1K", row(map(3, 1, 0)));
		assertEquals("空间不足|11.1K", row(map(100, 1, 0)));

		// Queues a request in the shadow download manager; the returned id ties map m to it.
		long id = Downloader.getInstance().insert(city.getDownloadAddress(), "paris.zip", "Paris");
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id));
		MyMap m = map(1, 1, id);
		r.setStatus(DownloadManager.STATUS_PENDING);
		assertEquals("|等待中", row(m));
		r.setStatus(DownloadManager.STATUS_RUNNING);
		r.setBytesSoFar(512);
		r.setTotalSize(2048);
		// 512 of 2048 bytes gives 25.0%.
		assertEquals("下载中|25.0%", row(m));
		r.setTotalSize(-1);
		// With the total unknown as -1, the row shows the bytes so far instead, 512 as 512.0B.
		assertEquals("下载中|512.0B", row(m));
		r.setStatus(DownloadManager.STATUS_PAUSED);
		assertEquals("已暂停|512.0B", row(m));
		r.setStatus(DownloadManager.STATUS_FAILED);
		assertEquals("失败|请重试", row(m));
		r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("下载完成|11.1K", row(m));
		// Once the download is removed, m still holds its id, yet the row falls back to the plain
		// size.
		Downloader.getInstance().remove(id);
		assertEquals("|11.1K", row(m));
	}
}
