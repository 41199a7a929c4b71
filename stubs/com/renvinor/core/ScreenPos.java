// Stand-in for the map SDK: a position on the screen in pixels.
package com.renvinor.core;

public class ScreenPos {
	private float x;
	private float y;

	public ScreenPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public ScreenPos(long cPtr, boolean cMemoryOwn) {
		ScreenPos pos = (ScreenPos) NativeHeap.take(cPtr);
		x = pos.x;
		y = pos.y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
