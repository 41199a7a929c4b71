// Stand-in for the map SDK: the wrapper of a native string-to-string map kept in NativeHeap.
package com.renvinor.wrappedcommons;

public class StringMap {
	private long swigCPtr;

	public StringMap(long cPtr, boolean cMemoryOwn) {
		swigCPtr = cPtr;
	}

	public static long getCPtr(StringMap obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
}
