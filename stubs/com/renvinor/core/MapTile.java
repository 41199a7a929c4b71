// Stand-in for the map SDK: a tile address, x and y counted from the top left at a zoom level.
package com.renvinor.core;

public class MapTile {
	private final int x;
	private final int y;
	private final int zoom;

	public MapTile(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZoom() {
		return zoom;
	}
}
