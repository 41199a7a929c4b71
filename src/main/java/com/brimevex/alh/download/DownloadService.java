/*
 * Runs the follow-up work for a download-complete broadcast while holding a partial wake lock, and
 * stops itself once every recorded start has finished. beginStartingService acquires the shared
 * wake lock and starts the service. onStartCommand records the start id and, for a successful
 * download, marks the matching map as downloaded and then unzipping, posting MyMapDataChanged
 * after each change. finishStartingService drops a start id, and it stops the service and releases
 * the lock only when no ids remain. So for a successful download, the unzip callback ends the run,
 * not onStartCommand.
 */
package com.brimevex.alh.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.evt.MyMapDataChanged;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";

	/**
	 * Created on first use and shared by every start. It is not reference-counted, so the single
	 * release in finishStartingService frees it however many times acquire ran.
	 */
	private static PowerManager.WakeLock mStartingService;

	private static final Object mStartingServiceSync = new Object();

	/**
	 * Start ids still being processed. The service stops only when this list becomes empty.
	 */
	private static ArrayList<Integer> sStartIds = new ArrayList<Integer>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		processIntent(this, intent, startId);
		return super.onStartCommand(intent, flags, startId);
	}

	private void processIntent(Context context, final Intent intent,
			final int startId) {
		// A null intent is finished without its id being recorded, so it stops the service only if
		// no other start is pending.
		if (intent == null) {
			Log.d(TAG, "processIntent intent=" + intent);
			finishStartingService(DownloadService.this, startId);
			return;
		}

		String action = intent.getAction();
		Log.d(TAG, "processIntent action is :" + action);
		addStartId(startId);
		if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			final long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			Log.i(TAG, "DownloadReceiver:" + downId);
			Downloader dw = Downloader.getInstance();
			int statInfo[] = dw.getBytesAndStatus(downId);
			// Index 2 of the returned array is compared with the success constant. Any other
			// status ends this start without changing a map.
			if (statInfo[2] == DownloadManager.STATUS_SUCCESSFUL) {
				dw.getUriForDownloadedFile(downId);

				MyMap.setStatus(downId, MyMap.MAP_STATUS_DOWNLOADED);
				EventBus.getDefault().post(new MyMapDataChanged());

				// If no map matches the download id, the status change above has still been made,
				// but no unzip runs.
				final MyMap map = MyMap.findMyMapByDownId(downId);
				if (map != null) {
					MyMap.setStatus(downId, MyMap.MAP_STATUS_UNZIPING);
					EventBus.getDefault().post(new MyMapDataChanged());
					MyMap.startUnzipFile(DownloadService.this, map,
							new MyMap.UnzipCb() {
								@Override
								public void onRes(boolean suc) {
									// 设置红点
									MyMap mm = MyMap.findMyMapByDownId(downId);
									// The red point is set whether or not the unzip succeeded.
									// Only the last-time update depends on success.
									if (mm != null)
										MyMap.setMapRedPoint(0L, downId, true);
									if (suc && mm != null) {
										MyMap.setLasttime(mm.mapid, false);
									}
									EventBus.getDefault().post(
											new MyMapDataChanged());
									finishStartingService(DownloadService.this,
											startId);
								}
							});
				} else {
					finishStartingService(DownloadService.this, startId);
				}
			} else {
				finishStartingService(DownloadService.this, startId);
			}
		} else {
			finishStartingService(DownloadService.this, startId);
		}
	}

	public static void beginStartingService(Context context, Intent intent) {
		synchronized (mStartingServiceSync) {
			Log.i(TAG, "MarketService: dev beginStartingService()");
			if (mStartingService == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mStartingService = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "DownloadService.Power");
				mStartingService.setReferenceCounted(false);
			}
			mStartingService.acquire();
			intent.setClass(context, DownloadService.class);
			context.startService(intent);
		}
	}

	private static void addStartId(int startId) {
		Log.i(TAG, "MarketService: dev addStartId() startId=" + startId);
		sStartIds.add(Integer.valueOf(startId));
	}

	private static void finishStartingService(Service service, int startId) {
		synchronized (mStartingServiceSync) {
			Log.i(TAG, "MarketService: dev finishStartingService() startId="
					+ startId);
			if (mStartingService != null) {
				// The boxed id makes this remove(Object), which removes the value rather than the
				// element at that index. An id that is not in the list leaves the list unchanged.
				sStartIds.remove(Integer.valueOf(startId));
				if (!sStartIds.isEmpty()) {
					return;
				}
				service.stopSelf();
				mStartingService.release();
			}
		}
	}
}
