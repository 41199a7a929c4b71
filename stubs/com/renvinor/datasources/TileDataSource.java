// Stand-in for the map SDK: a source of raster tiles between two zoom levels; subclasses load them.
package com.renvinor.datasources;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;

public abstract class TileDataSource {
	private final int minZoom;
	private final int maxZoom;

	public TileDataSource(int minZoom, int maxZoom) {
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public abstract TileData loadTile(MapTile mapTile);
}
