package com.brimevex.alh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scrolls the spot text, and reports a horizontal fling over it as a page turn.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollL {
		void onFling(int page);
	}

	private ScrollL mScrollL;
	private GestureDetector mGestureDetector;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The same thresholds as the picture's swipe: more than 120 px at a speed above 50.
				float dx = e1.getX() - e2.getX();
				if (mScrollL != null && Math.abs(dx) > 120 && Math.abs(velocityX) > 50) {
					mScrollL.onFling(dx > 0 ? 1 : -1);
				}
				return false;
			}
		});
	}

	public void setScrollL(ScrollL l) {
		mScrollL = l;
	}

	/**
	 * Sees every event, also those the text under the finger handles.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
