// Stand-in for the map SDK: a layer showing the vector elements of a data source.
package com.renvinor.layers;

import com.renvinor.core.NativeHeap;
import com.renvinor.datasources.LocalVectorDataSource;

public class VectorLayer extends Layer {

	public VectorLayer(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}

	public VectorLayer(LocalVectorDataSource dataSource) {
		this(LayerModuleJNI.new_Layer(dataSource), true);
	}

	public LocalVectorDataSource getDataSource() {
		return (LocalVectorDataSource) NativeHeap.get(getCPtr(this));
	}
}
