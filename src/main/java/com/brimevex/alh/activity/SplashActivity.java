package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brimevex.alh.ALHApplication;
import com.brimevex.alh.R;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.entity.SplashPush;
import com.brimevex.alh.map.MapData;

import java.util.List;

/**
 * Launcher. The first start loads the map list, starts the location push and shows a stored
 * promotion (or the plain splash) before home; it also fetches the promotions for the next start.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	public static boolean sInited = false;

	private static final String SPLASH_URL = "http://downloads.example/offlinemaps/v1/splash_android.json";
	private static final long NORMAL_TIME = 2000L;

	private Handler mHandler = new Handler();
	private String mDestUrl;
	private Runnable mGoMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sInited) {
			mGoMain.run();
			return;
		}
		MapData.getInstance().loadData(this);
		AlarmService.startService(this, AlarmService.ACTION_REQUREST_POS, null);
		sInited = true;

		setContentView(R.layout.activity_splash);
		long time = NORMAL_TIME;
		SplashPush sp = SplashPush.getOne();
		if (sp != null) {
			ImageView img = (ImageView) findViewById(R.id.splash_img_net);
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(sp.images, img, ALHApplication.displayImageOptions);
			mDestUrl = sp.destUrl;
			img.setOnClickListener(this);
			View ignore = findViewById(R.id.splash_ignore);
			ignore.setVisibility(View.VISIBLE);
			ignore.setOnClickListener(this);
			time = sp.displayTime * 1000L;
		}
		mHandler.postDelayed(mGoMain, time);

		new Thread() {
			@Override
			public void run() {
				fetchPush();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		mHandler.removeCallbacks(mGoMain);
		mGoMain.run();
		// A tap on the promotion opens its link in front of home.
		if (v.getId() == R.id.splash_img_net) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDestUrl)));
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mGoMain);
		super.onDestroy();
	}

	/**
	 * Replaces the stored promotions with the server's list; a row is usable once its picture is
	 * in the image loader's disk cache.
	 */
	private static void fetchPush() {
		String json = MapData.getInstance().connServerForResult(SPLASH_URL, 10000);
		List<SplashPush> sps = json == null ? null : SplashPush.parseAll(json);
		if (sps == null) {
			return;
		}
		SplashPush.clearAll();
		for (SplashPush sp : sps) {
			sp.gotpic = ImageLoader.getInstance().loadImageSync(sp.images, ALHApplication.displayImageOptions) != null;
			SplashPush.addOne(sp);
		}
	}
}
