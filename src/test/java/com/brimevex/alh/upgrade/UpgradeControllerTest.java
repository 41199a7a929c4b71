/*
 * Checks how UpgradeController handles update offers. Setting up MainActivity registers the home
 * screen's check with the update agent, and no dialog shows until that check is answered.
 * Answering it with version 2.0 shows one dialog naming the version and stores it as the offered
 * version. After the offer is declined, the same answer shows no second dialog. The check button
 * on the settings screen still answers with a toast.
 */
package com.brimevex.alh.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.activity.MainActivity;
import com.brimevex.alh.activity.SettingActivity;
import com.brimevex.alh.util.ALHSettings;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpgradeControllerTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	@Test
	public void aNewVersionIsOfferedOnceAndAnAskedCheckAlwaysAnswers() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());

		// the update service reports a version, as a real one would, to the home screen's check
		UmengUpdateListener home = ReflectionHelpers.getStaticField(UmengUpdateAgent.class, "sListener");
		UpdateResponse resp = new UpdateResponse();
		resp.version = "2.0";
		resp.updateLog = "";
		home.onUpdateReturned(UpdateStatus.Yes, resp);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertTrue(((TextView) offer.findViewById(R.id.confirm_dialog_content)).getText().toString().contains("2.0"));
		// The offered version is stored in settings; the repeated answer below is then not shown
		// again.
		assertEquals("2.0", ALHSettings.getInstance().getUpVer());
		offer.findViewById(R.id.confirm_dialog_cancel).performClick();
		home.onUpdateReturned(UpdateStatus.Yes, resp);
		// Only one dialog has ever been shown, so the second 2.0 answer after the cancel was
		// dropped.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.set2).performClick();
		// A check started from the settings screen always ends in a toast, here the one shown when
		// there is no newer version.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
