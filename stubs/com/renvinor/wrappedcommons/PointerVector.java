// Stand-in for the map SDK's native vectors of elements or layers: a list of pointers kept in
// NativeHeap, each holding a reference to what it points to.
package com.renvinor.wrappedcommons;

import com.renvinor.core.NativeHeap;

import java.util.ArrayList;

class PointerVector extends ArrayList<Long> implements NativeHeap.Owner {
	long capacity;

	static long create(long n) {
		PointerVector v = new PointerVector();
		for (long i = 0; i < n; i++)
			v.add(0L);
		return NativeHeap.add(v);
	}

	static PointerVector of(long cPtr) {
		return (PointerVector) NativeHeap.get(cPtr);
	}

	long capacity() {
		return Math.max(capacity, size());
	}

	void put(long ptr) {
		add(NativeHeap.retain(ptr));
	}

	long at(int i) {
		return NativeHeap.retain(get(i));
	}

	void replace(int i, long ptr) {
		NativeHeap.release(set(i, NativeHeap.retain(ptr)));
	}

	public void clear() {
		released();
		super.clear();
	}

	public void released() {
		for (long ptr : this)
			NativeHeap.release(ptr);
	}
}
