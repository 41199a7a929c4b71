// Stand-in for the map SDK: builds marker styles.
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;

public class MarkerStyleBuilder {
	private Bitmap bitmap;
	private float size = 20;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public MarkerStyle buildStyle() {
		return new MarkerStyle(bitmap, size);
	}
}
