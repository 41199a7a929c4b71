// Stand-in for the map SDK: a box of map positions.
package com.renvinor.core;

public class MapBounds {
	private MapPos min;

	public MapBounds(MapPos min, MapPos max) {
		this.min = min;
	}

	public MapBounds(long cPtr, boolean cMemoryOwn) {
		MapBounds bounds = (MapBounds) NativeHeap.take(cPtr);
		min = bounds.min;
	}

	public MapPos getMin() {
		return min;
	}
}
