/*
 * Drives the country screen under Robolectric. Tapping the Paris row leads through two dialogs,
 * and the map record must then be downloading with a DownloadManager request that matches the
 * record's URL and file. confirm checks the newest dialog's text before it presses the success
 * button, so the calls must follow the order in which the dialogs appear.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.MyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapCountryActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from the state that newInstall sets up.
		TestSupport.newInstall();
	}

	private static void confirm(String content) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) d.findViewById(R.id.confirm_dialog_content)).getText());
		d.findViewById(R.id.confirm_dialog_success).performClick();
	}

	@Test
	public void tapAndConfirmEnqueuesDownload() throws Exception {
		MapCountryActivity a = Robolectric.buildActivity(MapCountryActivity.class).setup().get();
		// Child index 1 is the Paris row, as the next assertion checks.
		View row = ((ExpandableListView) a.findViewById(android.R.id.list)).getChildAt(1);
		assertEquals("巴黎 Paris", ((TextView) row.findViewById(R.id.item_text)).getText());
		row.performClick();
		confirm("是否立即下载\"巴黎\"地图？");
		// Both dialogs must be accepted before the download is queued.
		confirm("您当前使用的网络环境不是wifi，可能会产生额外费用，是否继续下载？");

		MyMap m = MyMap.findMyMap("paris");
		assertEquals(MyMap.MAP_STATUS_DOWNLOADING, m.status);
		// The shadow DownloadManager keeps each enqueued request under the id that the record
		// stores in downid.
		DownloadManager.Request r = shadowOf(a.getSystemService(DownloadManager.class)).getRequest(m.downid);
		assertEquals("http://downloads.example/offlinemaps/v1/paris.zip", shadowOf(r).getUri().toString());
		assertEquals(m.makeDownFile(), shadowOf(r).getDestination().getPath());
	}
}
