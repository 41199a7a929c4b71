package com.brimevex.alh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scrolls the note text inside the outer scroll view of the page.
 */
public class ScrollviewEdit extends ScrollView {

	private ScrollView parent_scrollview;

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent_scrollview(ScrollView parent) {
		parent_scrollview = parent;
	}

	/**
	 * While a finger is on the text, the outer view may not take the touch to scroll itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		parent_scrollview.requestDisallowInterceptTouchEvent(
				action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(ev);
	}
}
