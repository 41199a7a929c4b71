// Stand-in for the map SDK: bitmap conversions.
package com.renvinor.utils;

import com.renvinor.graphics.Bitmap;

public class BitmapUtils {

	public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
		return new Bitmap(bitmap);
	}
}
