// Stand-in for the Maply globe SDK, an engine that is not rebuilt here: a plain 2D point.
package com.ixlavan.maply;

public class Point2d {
	private final double x;
	private final double y;

	public Point2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
