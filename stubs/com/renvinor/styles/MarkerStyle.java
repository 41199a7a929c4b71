// Stand-in for the map SDK: a marker's look, its bitmap and its width in dp.
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;

public class MarkerStyle {
	private final Bitmap bitmap;
	private final float size;

	MarkerStyle(Bitmap bitmap, float size) {
		this.bitmap = bitmap;
		this.size = size;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getSize() {
		return size;
	}
}
