// Stand-in for the map SDK: a layer showing the raster tiles of a data source.
package com.renvinor.layers;

import com.renvinor.core.NativeHeap;
import com.renvinor.datasources.TileDataSource;

public class RasterTileLayer extends Layer {

	public RasterTileLayer(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}

	public RasterTileLayer(TileDataSource dataSource) {
		this(LayerModuleJNI.new_Layer(dataSource), true);
	}

	public TileDataSource getDataSource() {
		return (TileDataSource) NativeHeap.get(getCPtr(this));
	}
}
