// Stand-in for the map SDK: a box of map positions.
package com.renvinor.core;

public class MapBounds {
	private MapPos min;
	private MapPos max;

	public MapBounds(MapPos min, MapPos max) {
		this.min = min;
		this.max = max;
	}

	public MapBounds(long cPtr, boolean cMemoryOwn) {
		MapBounds bounds = (MapBounds) NativeHeap.take(cPtr);
		min = bounds.min;
		max = bounds.max;
	}

	public MapPos getMin() {
		return min;
	}

	public MapPos getMax() {
		return max;
	}
}
