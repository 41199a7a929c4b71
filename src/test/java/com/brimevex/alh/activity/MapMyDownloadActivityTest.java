/*
 * Covers the my-downloads screen. One test deletes the unpacked sample map through its confirm and
 * loading dialogs. The other opens a new map in MapShowActivity and checks that its red point goes
 * from both the main badge and its row. The delete runs on an AsyncTask held by a
 * PausedExecutorService, so the loading dialog can be checked before worker.runAll and a looper
 * idle let the delete finish and show the result dialog.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapMyDownloadActivityTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	@Test
	public void deleteRemovesRecordAndFiles() throws Exception {
		// The sample map's directory must exist before the delete, or the later check on dir would
		// prove nothing.
		TestSupport.unpackSampleMap();
		File dir = new File(StorageUtils.getMapPath(), TestSupport.SAMPLE_MAP);
		assertTrue(dir.exists());
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		MapMyDownloadActivity a = Robolectric.buildActivity(MapMyDownloadActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 0 is the sample map; its delete button opens a confirm dialog first.
		list.getChildAt(0).findViewById(R.id.item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_success).performClick();
		// The delete has not run yet because worker is still paused, so only the loading dialog is
		// up.
		assertEquals("删除中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_dialog_content)).getText());

		worker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_content)).getText());
		assertNull(MyMap.findMyMap(TestSupport.SAMPLE_MAP));
		assertFalse(dir.exists());
		// The list still holds one row after the sample map's row is removed.
		assertEquals(1, list.getCount());
	}

	@Test
	public void openingANewMapTakesItsRedPointOffTheBadgeAndItsRow() throws Exception {
		MyMap m = TestSupport.unpackSampleMap();
		// as the download service marks a map that it has unpacked
		MyMap.setMapRedPoint(0, m.downid, true);
		// Both screens are built before the map is opened, so each live view must update itself
		// when the red point is cleared.
		MapMainActivity main = Robolectric.buildActivity(MapMainActivity.class).setup().get();
		MapMyDownloadActivity mine = Robolectric.buildActivity(MapMyDownloadActivity.class).setup().get();
		View badge = main.findViewById(R.id.map_mymap_num_layout);
		View rowPoint = ((ListView) mine.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.item_redpoint);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.VISIBLE, rowPoint.getVisibility());

		// startActivity only records the intent on the shadow; building MapShowActivity from that
		// intent runs its create and resume.
		MapShowActivity.startActivity(mine, m.mapid);
		Robolectric.buildActivity(MapShowActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
		// Idling delivers the updates posted to the main looper to the badge and the row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, rowPoint.getVisibility());
	}
}
