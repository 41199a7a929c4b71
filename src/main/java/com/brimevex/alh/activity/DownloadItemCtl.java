/*
 * Binds one city's downloadable map to a list row and turns taps on that row into steps of a
 * cycle: download, unzip, view and delete. setDownView reads the map record's status to pick the
 * row's icon, texts, colours and click handlers. For a download in progress it also reads the
 * Downloader's byte counts and status. The handlers run network checks and confirmation dialogs
 * before they insert, pause, resume, restart or remove downloads, start unzipping or open the map.
 * After each state change, onProgress posts an EvtDownloadItemChanged through EventBus so the list
 * can rebind. Between resume and pause this object is also the Downloader's callback, so download
 * progress raises the same event.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevex.alh.R;
import com.brimevex.alh.analytics.AnalyticsUtil;
import com.brimevex.alh.download.Downloader;
import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyAlarm;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.evt.EvtDownloadItemChanged;
import com.brimevex.alh.evt.EvtRedPointChanged;
import com.brimevex.alh.evt.MyMapDataChanged;
import com.brimevex.alh.util.MathUtil;
import com.prironia.ewash.view.framework.weight.ConfirmDialog;
import com.prironia.ewash.view.framework.weight.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @Description 下载界面的item
 */
public class DownloadItemCtl implements Downloader.DownloaderCb {

    private static final String TAG = "DownloadItemCtl";

    private Activity mContext;

    /**
     * Created on the constructing thread, so onProgress hands its events to that thread's looper
     * whatever thread calls it.
     */
    private Handler mHandler = new Handler();

    /**
     * Held as a field so that the delete task's onPostExecute can dismiss the dialog its
     * onPreExecute showed; each delete replaces it.
     */
    LoadingDialog mDeletingDialog;


    /**
     * Views of one row that setDownView fills; delete may be null, and then no delete handler is
     * bound.
     */
    public final class SubViewHolder {
        public View root;
        public TextView title;

        public TextView stText;

        public TextView sizeOrProg;

        public ImageView statusbtn;

        public ImageView rp;

        public ImageView delete;

    }

    public DownloadItemCtl(Activity context) {
        this.mContext = context;
    }


    /**
     * Registers as the Downloader's callback, then posts one change event at once so rows rebind
     * with current progress without waiting for the next callback.
     */
    public void resume() {
        Downloader.getInstance().setDownloaderCb(this);
        onProgress();
    }

    /**
     * Clears the callback, so download progress stops posting events until resume is called again.
     */
    public void pause() {
        Downloader.getInstance().setDownloaderCb(null);
    }

    /**
     * Posting through mHandler instead of calling EventBus directly puts each change event on the
     * handler's thread; every state-changing path in this class ends by calling this.
     */
    @Override
    public void onProgress() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                EventBus.getDefault().post(new EvtDownloadItemChanged());
            }
        });
    }


    /**
     * Returns at once when city is null. A null d means the city has no map record and takes the
     * not-started branch further down. The listeners on statusbtn, root and stText are set on
     * every call, and the one on delete whenever that view exists.
     */
    public void setDownView(final SubViewHolder holder, final MyMap d, final City city) {

        if (city == null)
            return;

        final String an = city.getCombinedName();
        holder.title.setText(an);

        // The red point shows if either the city or its map record is flagged.
        if (city.isRedPoint() || (d != null && d.redpoint))
            holder.rp.setVisibility(View.VISIBLE);
        else
            holder.rp.setVisibility(View.GONE);

        boolean startDown = false;

        // startDown means a map file exists, so taps go to processDowningCk. It stays true for
        // every status, including ones not listed in the switch, except when the Downloader
        // reports -1 below.
        if (d != null && d.fileExist()) {

            startDown = true;
            switch (d.status) {

                // unzipped
                case MyMap.MAP_STATUS_UNZIPED: {

                    holder.statusbtn.setImageResource(R.drawable.a_icon_eye);
                    holder.statusbtn.setVisibility(View.VISIBLE);

                    holder.stText.setText("");
                    // The size shown is the city's full map size, not the bytes downloaded.
                    holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
                    holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));


                    // An unzipped map whose version is behind the city's current version gets an
                    // upgrade label, and the stText listener below turns a tap on it into a fresh
                    // download.
                    if (city.getMapVersion() > d.mapver){
                        holder.stText.setText("升级");
                    }

                    break;
                }

                // needs unzip
                case MyMap.MAP_STATUS_DOWNLOADED: {
                    holder.statusbtn.setImageResource(R.drawable.a_icon_eye);
                    holder.statusbtn.setVisibility(View.VISIBLE);

                    holder.stText.setText("请解压");
                    holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
                    holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));

                    break;
                }

                // unzipping
                case MyMap.MAP_STATUS_UNZIPING: {
                    holder.statusbtn.setImageResource(R.drawable.a_icon_wait);
                    holder.statusbtn.setVisibility(View.VISIBLE);

                    // A status of unzipping with no live unzip thread is shown as an error;
                    // tapping it resets the status to downloaded (see processDowningCk).
                    if (MyMap.isTrdRunning(d.mapid))
                        holder.stText.setText("解压中");
                    else
                        holder.stText.setText("解压异常");

                    holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
                    holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));

                    break;
                }

                // no space
                case MyMap.MAP_STATUS_ERROR_INSF: {
                    holder.statusbtn.setImageResource(R.drawable.a_icon_eye);
                    holder.statusbtn.setVisibility(View.VISIBLE);

                    holder.stText.setText("空间不足");
                    holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
                    holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));
                    break;
                }

                // downloading
                case MyMap.MAP_STATUS_DOWNLOADING: {

                    holder.statusbtn.setVisibility(View.VISIBLE);
                    holder.sizeOrProg.setVisibility(View.VISIBLE);

                    // st holds bytes so far, total bytes and the DownloadManager status, in that
                    // order.
                    int[] st = Downloader.getInstance().getBytesAndStatus(d.downid);
                    int total_so_far = st[0];
                    int total_bytes = st[1];
                    final int status = st[2];

                    String progressStr;

                    // With a total of -1 (size not known) only the bytes so far are shown;
                    // otherwise a percentage with one decimal, e.g. 512 of 2048 bytes gives 25.0%.
                    if (total_bytes == -1) {
                        progressStr = MathUtil.FormetFileSize(total_so_far);
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        float per = total_so_far * 100f / total_bytes;
                        String p = decimalFormat.format(per);
                        progressStr = p + "%";
                    }

                    // put the status text and progress bar
                    switch (status) {

                        case DownloadManager.STATUS_SUCCESSFUL: {
                            holder.statusbtn.setImageResource(R.drawable.a_icon_eye);
                            holder.stText.setText("下载完成");

                            holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
                            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));

                            break;
                        }

                        case DownloadManager.STATUS_PAUSED: {

                            Log.v(TAG, "STATUS_PAUSED");
                            holder.statusbtn.setImageResource(R.drawable.a_icon_download);

                            // Only the three reasons tested get their own text; any other reason
                            // falls to the generic paused text.
                            int reson = Downloader.getInstance().getPausedReason(d.downid);
                            // PAUSED_QUEUED_FOR_WIFI, PAUSED_WAITING_FOR_NETWORK,PAUSED_WAITING_TO_RETRY, PAUSED_UNKNOWN
                            if (reson == DownloadManager.PAUSED_QUEUED_FOR_WIFI)
                                holder.stText.setText("WWifi");
                            else if (reson == DownloadManager.PAUSED_WAITING_FOR_NETWORK)
                                holder.stText.setText("等待网络");
                            else if (reson == DownloadManager.PAUSED_WAITING_TO_RETRY)
                                holder.stText.setText("等待重试");
                            else
                                holder.stText.setText("已暂停");

                            holder.sizeOrProg.setText(progressStr);
                            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.red));
                            break;
                        }

                        case DownloadManager.STATUS_PENDING: {

                            holder.statusbtn.setImageResource(R.drawable.a_icon_download);
                            holder.statusbtn.setVisibility(View.VISIBLE);

                            holder.stText.setText("");
                            holder.sizeOrProg.setText("等待中");
                            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.red));

                            break;
                        }

                        case DownloadManager.STATUS_RUNNING:

                            holder.statusbtn.setImageResource(R.drawable.a_icon_wait);
                            holder.statusbtn.setVisibility(View.VISIBLE);

                            holder.stText.setText("下载中");
                            holder.sizeOrProg.setText(progressStr);
                            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.red));

                            break;

                        case DownloadManager.STATUS_FAILED: {
                            Log.v(TAG, "STATUS_FAILED");
                            holder.statusbtn.setImageResource(R.drawable.a_icon_download);

                            holder.stText.setText("失败");
                            holder.sizeOrProg.setText("请重试");
                            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.red));

                            break;
                        }

                        // -1 from the Downloader means it has no such download. Clearing startDown
                        // sends the row to the not-started branch, so a tap offers a new download.
                        case -1: {
                            startDown = false;
                            break;
                        }

                        default:
                            break;
                    }

                    break;
                }

                default:
                    break;
            }
        }


        final View.OnClickListener statusDownloadingClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processDowningCk(city, d);
            }

        };

        final View.OnClickListener statusDownloadedClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processDownloadCk(city, d);
            }

        };

        // The downloading listener is bound when a file exists. Otherwise the row shows the city's
        // map size and a download icon, and a tap opens the download dialog.
        if (startDown) {

            holder.statusbtn.setOnClickListener(statusDownloadingClick);

            holder.root.setOnClickListener(statusDownloadingClick);

        } else {
            holder.sizeOrProg.setText(MathUtil.FormetFileSize(city.getMapSize()));
            holder.sizeOrProg.setTextColor(mContext.getResources().getColor(R.color.listitem_text_gray));

            holder.statusbtn.setImageResource(R.drawable.a_icon_download);
            holder.statusbtn.setOnClickListener(statusDownloadedClick);
            holder.root.setOnClickListener(statusDownloadedClick);

            holder.stText.setText("");

        }

        // Acts only for an unzipped map whose version is behind the city's, matching the upgrade
        // label set above; otherwise taps on the text do nothing here.
        holder.stText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (d != null && d.status == MyMap.MAP_STATUS_UNZIPED && city.getMapVersion() > d.mapver)
                    processDownloadCk(city, d);

            }
        });

        // Deletion runs only after the confirm dialog's OK, and then off the UI thread in
        // startDeleteTrd.
        if (holder.delete != null) {
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ConfirmDialog cusDialog = new ConfirmDialog().onCreate(mContext).setTitle("").
                            setContent("是否确定删除\"" + an + "\"地图？").
                            setCancel("取消", null).
                            setSuccess("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    startDeleteTrd(d);
                                }
                            });
                    cusDialog.showDialog();
                }
            });
        }
    }

    /**
     * Returns true not only on mobile data but also when there is no active network or it is not
     * connected, so downIn3G asks for confirmation in those cases too.
     */
    private boolean is3GNet() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        //mobile 3G Data Network
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when wifi info exists and either wifi or mobile is both available and connected; a
     * null wifi info gives false without the mobile state being checked.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi != null) {
            if ((mWifi.isAvailable() || (mMobile != null && mMobile.isAvailable()))) {
                if ((mWifi.isConnected() || (mMobile != null && mMobile.isConnected()))) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Shows a toast when returning false, so callers simply stop without a message of their own.
     */
    private boolean checkNetwork() {
        boolean ret = false;
        ConnectivityManager cMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            ret = true;
        } else {
            Toast.makeText(mContext, "No Network connected", Toast.LENGTH_SHORT).show();
        }

        return ret;

    }

    /**
     * r runs only on the OK button; cancel just closes the dialog.
     */
    private void showCusDialog(String txt, final Runnable r) {

        ConfirmDialog cusDialog = new ConfirmDialog().onCreate(mContext).
                setContent(txt).
                setCancel("取消", null).
                setSuccess("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        r.run();
                    }
                });
        cusDialog.showDialog();

    }

    // asks for confirmation first when not on wifi
    private void downIn3G(final Runnable r) {

        if (is3GNet()) {
            showCusDialog("您当前使用的网络环境不是wifi，可能会产生额外费用，是否继续下载？", r);
        } else {
            r.run();
        }
    }

    /**
     * Any old download for this map is removed before a new one is queued under the file name city
     * id plus .zip. The new record takes the city's current version and URL, downloading status
     * and no red point, and is saved through addOrUpdateMap. The city's red point is then cleared
     * and an event posted.
     */
    private void processNotDownCk(City city, MyMap mapold) {

        if (mapold != null) {
            Downloader.getInstance().remove(mapold.downid);
        }

        long downid = Downloader.getInstance().insert(city.getDownloadAddress(), city.getId() + ".zip", city.getCombinedName());
        MyMap map = new MyMap();
        map.mapid = city.getId();
        map.cityname = city.getForeignName();
        map.mapver = city.getMapVersion();
        map.downurl = city.getDownloadAddress();
        map.status = MyMap.MAP_STATUS_DOWNLOADING;
        map.downid = downid;
        map.downfilepath = map.makeDownFile();
        map.redpoint = false;
        MyMap.addOrUpdateMap(map);

        onProgress();

        AnalyticsUtil.downloadMap(mContext, city.getCombinedName());

        if (city.isRedPoint()) {
            city.setRedPoint(false);
            EventBus.getDefault().post(new EvtRedPointChanged());
        }

    }

    /**
     * Shows up to two confirmations after a network check that toasts on failure: first the
     * download question, then the non-wifi warning. processNotDownCk runs only after both OKs. d
     * may be null for a city never downloaded.
     */
    private void processDownloadCk(final City city, final MyMap d) {

        if (checkNetwork()) {

            String txt = "是否立即下载\"" + city.getChineseName() + "\"地图？";

            showCusDialog(txt, new Runnable() {

                @Override
                public void run() {
                    downIn3G(new Runnable() {
                        @Override
                        public void run() {
                            processNotDownCk(city, d);
                        }
                    });
                }
            });

        }
    }

    /**
     * Handles taps on rows whose file exists, chosen by map status; map is non-null here because
     * startDown requires it.
     */
    private void processDowningCk(final City city, final MyMap map) {

        switch (map.status) {
            // downloading
            case MyMap.MAP_STATUS_DOWNLOADING: {

                // A newer city version discards the old download first. If the user then cancels
                // the dialog, the record stays downloading but its download is gone, so the next
                // bind sees -1 and shows the not-started row.
                if (city.getMapVersion() > map.mapver) {
                    //delete then do process download
                    Downloader.getInstance().remove(map.downid);
                    processDownloadCk(city, map);
                    break;
                }

                int[] st = Downloader.getInstance().getBytesAndStatus(map.downid);
                int stat = st[2];

                // Taps toggle between running and paused; a paused download resumes only after the
                // network check and the non-wifi confirmation.
                if (stat == DownloadManager.STATUS_RUNNING) {

                    Downloader.getInstance().pauseDownload(map.downid);
                    onProgress();

                } else if (stat == DownloadManager.STATUS_PAUSED) {

                    if (checkNetwork()) {
                        downIn3G(new Runnable() {
                            @Override
                            public void run() {
                                Downloader.getInstance().resumeDownload(map.downid);
                                onProgress();
                            }
                        });

                    }

                } else if (stat == DownloadManager.STATUS_SUCCESSFUL) {

                    // The status is set to unzipping before the unzip starts, so a rebind shows
                    // the wait icon; setLasttime runs only when the unzip succeeds.
                    if (checkZipValidOrDeleteIt(map)) {

                        MyMap.setStatus(map.downid, MyMap.MAP_STATUS_UNZIPING);
                        onProgress();
                        MyMap.startUnzipFile(mContext, map, new MyMap.UnzipCb() {

                            @Override
                            public void onRes(boolean suc) {
                                if (suc) {
                                    MyMap.setLasttime(map.mapid, false);
                                }
                                onProgress();
                            }
                        });
                    }


                } else if (stat == DownloadManager.STATUS_FAILED) {

                    // A failed download is restarted under the same download id, behind the same
                    // checks as resuming.
                    if (checkNetwork()) {

                        downIn3G(new Runnable() {
                            @Override
                            public void run() {
                                Downloader.getInstance().restartDownload(map.downid);
                                onProgress();
                            }
                        });
                    }

                } else if (stat == DownloadManager.STATUS_PENDING) {

                    //Just do nothing

                } else if (stat == -1) { // download deleted by use in download manager


                    // -1 means the download entry no longer exists, so the tap offers to download
                    // again.
                    processDownloadCk(city, map);

                }

                break;
            }

            // unzipped
            case MyMap.MAP_STATUS_UNZIPED: {
                processShow(map);
                break;
            }

            // needs unzip or no space: unzip again
            case MyMap.MAP_STATUS_DOWNLOADED:
            // Same unzip as for a finished download, but success does not call setLasttime.
            case MyMap.MAP_STATUS_ERROR_INSF: {

                if (checkZipValidOrDeleteIt(map)) {

                    MyMap.setStatus(map.downid, MyMap.MAP_STATUS_UNZIPING);
                    onProgress();
                    MyMap.startUnzipFile(mContext, map, new MyMap.UnzipCb() {

                        @Override
                        public void onRes(boolean suc) {
                            onProgress();
                        }
                    });

                }

                break;
            }

            // unzipping without a running thread goes back to needs unzip
            case MyMap.MAP_STATUS_UNZIPING: {


                // Resetting to downloaded lets the next tap take the unzip branch above; while the
                // thread is running the status is left alone.
                if (!MyMap.isTrdRunning(map.mapid)) {
                    MyMap.setStatus(map.downid, MyMap.MAP_STATUS_DOWNLOADED);
                    onProgress();
                }

                break;
            }

            default:
                break;
        }

    }

    /**
     * Checks only that the downloaded file exists. A missing file deletes the map's record, files,
     * download and alarms through processDeleteMapCk, on the calling thread, and returns false.
     */
    private boolean checkZipValidOrDeleteIt(MyMap map) {
        boolean ret = false;
        String downFile = map.downfilepath;
        File file = new File(downFile);

        if (!file.exists()) {
            Toast.makeText(mContext, "地图异常，请重新下载!", Toast.LENGTH_SHORT).show();
            processDeleteMapCk(map);
            onProgress();
        } else {
            ret = true;
        }

        return ret;

    }

    /**
     * Same pattern as checkZipValidOrDeleteIt, but validity is decided by MyMapExt.isMapValid for
     * the map id.
     */
    private boolean checkMapValidOrDeleteIt(MyMap map) {
        boolean ret = false;
        if (!MyMapExt.isMapValid(map.mapid)) {
            Toast.makeText(mContext, "Map Error!", Toast.LENGTH_SHORT).show();
            processDeleteMapCk(map);
            onProgress();
        } else {
            ret = true;
        }

        return ret;

    }

    /**
     * Opens the map screen only for a valid map; an invalid one is deleted instead.
     */
    protected void processShow(MyMap map) {
        if (checkMapValidOrDeleteIt(map)) {
            MapShowActivity.startActivity(mContext, map.mapid);
        }
    }

    /**
     * Removes everything tied to the map: its record, its file, extension data, the Downloader
     * entry and its alarms, then posts MyMapDataChanged. The red point is cleared only if the
     * record had one. It runs on a background thread from startDeleteTrd, but on the caller's
     * thread from the check methods.
     */
    private void processDeleteMapCk(MyMap map) {
        MyMap.deleteMyMap(map);

        if (map.deleteMapFile()) {

        }

        MyMap.removeMyMapExt(map.mapid);

        Downloader.getInstance().remove(map.downid);

        MyAlarm.deleteByMapid(map.mapid);
        EventBus.getDefault().post(new MyMapDataChanged());

        if (map.redpoint) {
            MyMap.setOneMapRedPoint(map.mapid, false);
            EventBus.getDefault().post(new EvtRedPointChanged());

        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background delete, so the
     * loading dialog covers the delete. The success dialog appears after rows are refreshed and
     * the loading dialog is dismissed.
     */
    private void startDeleteTrd(MyMap map) {
        new AsyncTask<MyMap, Void, Void>() {

            @Override
            protected Void doInBackground(MyMap... params) {
                processDeleteMapCk(params[0]);
                return null;
            }

            protected void onPreExecute() {
                mDeletingDialog = new LoadingDialog().onCreate(mContext);
                mDeletingDialog.setContent("删除中...");
                mDeletingDialog.showDialog();
            }

            protected void onPostExecute(Void result) {
                onProgress();
                mDeletingDialog.dismissDialog();

                new ConfirmDialog().onCreate(mContext).setContent("删除成功").
                        setSuccess("确定", null).showDialog();
            }
        }.execute(map);
    }
}
