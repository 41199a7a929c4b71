// Stand-in for the map SDK's native functions of layer vectors, kept as PointerVector.
package com.renvinor.wrappedcommons;

import com.renvinor.core.NativeHeap;
import com.renvinor.layers.Layer;

public class LayerVectorModuleJNI {

	public static long new_LayerVector__SWIG_0() {
		return PointerVector.create(0);
	}

	public static long new_LayerVector__SWIG_1(long n) {
		return PointerVector.create(n);
	}

	public static void delete_LayerVector(long cPtr) {
		NativeHeap.release(cPtr);
	}

	public static long LayerVector_size(long cPtr, LayerVector self) {
		return PointerVector.of(cPtr).size();
	}

	public static long LayerVector_capacity(long cPtr, LayerVector self) {
		return PointerVector.of(cPtr).capacity();
	}

	public static void LayerVector_reserve(long cPtr, LayerVector self, long n) {
		PointerVector.of(cPtr).capacity = n;
	}

	public static boolean LayerVector_isEmpty(long cPtr, LayerVector self) {
		return PointerVector.of(cPtr).isEmpty();
	}

	public static void LayerVector_clear(long cPtr, LayerVector self) {
		PointerVector.of(cPtr).clear();
	}

	public static void LayerVector_add(long cPtr, LayerVector self, long x, Layer x_) {
		PointerVector.of(cPtr).put(x);
	}

	public static long LayerVector_get(long cPtr, LayerVector self, int i) {
		return PointerVector.of(cPtr).at(i);
	}

	public static void LayerVector_set(long cPtr, LayerVector self, int i, long val, Layer val_) {
		PointerVector.of(cPtr).replace(i, val);
	}
}
