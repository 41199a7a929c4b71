/*
 * Registers a callback with the Umeng update agent and then starts its check. The callback decides
 * from the returned status, the manual flag and the stored version whether to show a toast, stay
 * silent or show a confirm dialog whose accept button opens the update's path.
 */
package com.brimevex.alh.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.brimevex.alh.util.ALHSettings;
import com.prironia.ewash.view.framework.weight.ConfirmDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Asks the update service for a newer version. The automatic check offers each version once; a
 * check the user asks for always answers.
 */
public class UpgradeController {

	public static void checkUp(Activity activity) {
		checkUp(activity, false);
	}

	public static void checkUp(final Activity activity, final boolean manual) {
		// Set before update at the end, so the answer to that check reaches this listener.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status, final UpdateResponse resp) {
				ALHSettings settings = ALHSettings.getInstance();
				if (status != UpdateStatus.Yes) {
					// For any status other than Yes, only a check the user started says so.
					if (manual) {
						Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} else if (manual || !resp.version.equals(settings.getUpVer())) {
					// Saved before the dialog shows, whichever button the user then presses.
					settings.setHaveUpVer(resp.version);
					new ConfirmDialog().onCreate(activity)
							.setContent("发现新版本 " + resp.version + "\n" + resp.updateLog).setCancel("以后再说", null)
							.setSuccess("立即更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resp.path)));
								}
							}).showDialog();
				}
			}
		});
		UmengUpdateAgent.update(activity);
	}
}
