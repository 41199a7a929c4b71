// Stand-in for the map SDK's native functions of element vectors, kept as PointerVector.
package com.renvinor.wrappedcommons;

import com.renvinor.core.NativeHeap;
import com.renvinor.vectorelements.VectorElement;

public class VectorElementVectorModuleJNI {

	public static long new_VectorElementVector__SWIG_0() {
		return PointerVector.create(0);
	}

	public static long new_VectorElementVector__SWIG_1(long n) {
		return PointerVector.create(n);
	}

	public static void delete_VectorElementVector(long cPtr) {
		NativeHeap.release(cPtr);
	}

	public static long VectorElementVector_size(long cPtr, VectorElementVector self) {
		return PointerVector.of(cPtr).size();
	}

	public static long VectorElementVector_capacity(long cPtr, VectorElementVector self) {
		return PointerVector.of(cPtr).capacity();
	}

	public static void VectorElementVector_reserve(long cPtr, VectorElementVector self, long n) {
		PointerVector.of(cPtr).capacity = n;
	}

	public static boolean VectorElementVector_isEmpty(long cPtr, VectorElementVector self) {
		return PointerVector.of(cPtr).isEmpty();
	}

	public static void VectorElementVector_clear(long cPtr, VectorElementVector self) {
		PointerVector.of(cPtr).clear();
	}

	public static void VectorElementVector_add(long cPtr, VectorElementVector self, long x, VectorElement x_) {
		PointerVector.of(cPtr).put(x);
	}

	public static long VectorElementVector_get(long cPtr, VectorElementVector self, int i) {
		return PointerVector.of(cPtr).at(i);
	}

	public static void VectorElementVector_set(long cPtr, VectorElementVector self, int i, long val, VectorElement val_) {
		PointerVector.of(cPtr).replace(i, val);
	}
}
