// Stand-in for the map SDK's native layer functions: a layer's native state is its data source.
package com.renvinor.layers;

import com.renvinor.core.NativeHeap;
import com.renvinor.datasources.TileDataSource;

public class LayerModuleJNI {

	static long new_Layer(Object dataSource) {
		return NativeHeap.add(dataSource);
	}

	public static void delete_Layer(long cPtr) {
		NativeHeap.release(cPtr);
	}

	public static String Layer_getClassName(long cPtr, Layer self) {
		return NativeHeap.get(cPtr) instanceof TileDataSource ? "RasterTileLayer" : "VectorLayer";
	}
}
