package com.brimevex.alh.util;

import com.brimevex.alh.ALHApplication;

public class DisplayManager {

	/**
	 * Converts dp to pixels with the screen density, rounded to the nearest pixel.
	 */
	public static int dipToPixel(int dip) {
		float density = ALHApplication.getApp().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
