// Stand-in for the map SDK: a colour from red, green, blue and alpha (0 to 255).
package com.renvinor.graphics;

public class Color {
	private final int argb;

	public Color(short r, short g, short b, short a) {
		argb = android.graphics.Color.argb(a, r, g, b);
	}

	public int getARGB() {
		return argb;
	}
}
