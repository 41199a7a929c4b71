package com.brimevex.alh.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the download manager's completion broadcast to DownloadService.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadService.beginStartingService(context, intent);
	}
}
