// Stand-in for the map SDK: a bitmap, holding an Android bitmap (null when the picture is missing).
package com.renvinor.graphics;

import com.renvinor.core.NativeHeap;

public class Bitmap {
	private final android.graphics.Bitmap bitmap;

	public Bitmap(android.graphics.Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static long getCPtr(Bitmap obj) {
		return (obj == null) ? 0 : NativeHeap.add(obj);
	}

	public android.graphics.Bitmap getAndroidBitmap() {
		return bitmap;
	}

	public Bitmap getResizedBitmap(int width, int height, boolean filter) {
		return new Bitmap(bitmap == null ? null : android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, filter));
	}
}
