package com.brimevex.alh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollviewEdit extends ScrollView {

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParent_scrollview(ScrollView parent) {
	}
}
