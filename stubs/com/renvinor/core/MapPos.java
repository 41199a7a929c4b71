// Stand-in for the map SDK: a map position (x, y) in a projection's units.
package com.renvinor.core;

public class MapPos {
	private final double x;
	private final double y;

	public MapPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static long getCPtr(MapPos obj) {
		return (obj == null) ? 0 : NativeHeap.add(obj);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
