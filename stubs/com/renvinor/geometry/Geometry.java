// Stand-in for the map SDK: the wrapper of an element's geometry.
package com.renvinor.geometry;

public class Geometry {
	private long swigCPtr;

	public Geometry(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	public static long getCPtr(Geometry obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
