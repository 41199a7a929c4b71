// Stand-in for the map SDK: vector elements kept in memory, each holding a reference to its
// element. Positions are taken in the map's base projection.
package com.renvinor.datasources;

import com.renvinor.core.NativeHeap;
import com.renvinor.projections.Projection;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.wrappedcommons.VectorElementVector;
import com.renvinor.wrappedcommons.VectorElementVectorModuleJNI;

import java.util.ArrayList;
import java.util.List;

public class LocalVectorDataSource {
	private final List<Long> elements = new ArrayList<Long>();

	public LocalVectorDataSource(Projection projection) {
	}

	public synchronized void add(VectorElement element) {
		elements.add(NativeHeap.retain(VectorElement.getCPtr(element)));
	}

	public synchronized boolean remove(VectorElement element) {
		Long ptr = VectorElement.getCPtr(element);
		if (!elements.remove(ptr))
			return false;
		NativeHeap.release(ptr);
		return true;
	}

	public synchronized VectorElementVector getAll() {
		VectorElementVector all = new VectorElementVector();
		for (long ptr : elements)
			VectorElementVectorModuleJNI.VectorElementVector_add(VectorElementVector.getCPtr(all), all, ptr, null);
		return all;
	}
}
