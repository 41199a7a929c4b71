// Stand-in for the map SDK: the margins of a part of a balloon popup (left, top, right, bottom).
package com.renvinor.styles;

public class BalloonPopupMargins {
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public BalloonPopupMargins(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
