package com.brimevex.alh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.util.ActivityStackManager;

/**
 * Base of the screens with the top bar of layout_topbar. Every screen is kept in
 * ActivityStackManager while it exists.
 */
public class BaseActivity extends Activity {

	private ImageView mTopLeft;
	private TextView mTopTitle;
	private ImageView mTopRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, on a layout that includes layout_topbar.
	 */
	protected void initTopBar() {
		mTopLeft = (ImageView) findViewById(R.id.topbar_left);
		mTopTitle = (TextView) findViewById(R.id.topbar_title);
		mTopRight = (ImageView) findViewById(R.id.topbar_right);
		mTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopBarClick(v, true);
			}
		});
		mTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopBarClick(v, false);
			}
		});
	}

	/**
	 * For each button 0 gives the default back button, -1 no button, any other value that
	 * drawable. title is a string resource.
	 */
	protected void setTopBarRes(int left, int title, int right) {
		setTopButton(mTopLeft, left);
		mTopTitle.setText(title);
		setTopButton(mTopRight, right);
	}

	private void setTopButton(ImageView button, int res) {
		if (res == -1) {
			button.setVisibility(View.INVISIBLE);
		} else {
			button.setImageResource(res == 0 ? R.drawable.actionbar_back_sel : res);
			button.setVisibility(View.VISIBLE);
		}
	}

	protected void setTitleText(String title) {
		mTopTitle.setText(title);
	}

	/**
	 * The left button finishes the screen unless a subclass handles it.
	 */
	protected void onTopBarClick(View v, boolean isLeft) {
		if (isLeft) {
			finish();
		}
	}
}
