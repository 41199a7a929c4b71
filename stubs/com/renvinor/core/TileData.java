// Stand-in for the map SDK: the bytes of one tile (an encoded picture).
package com.renvinor.core;

import com.renvinor.wrappedcommons.UnsignedCharVector;

public class TileData {
	private final byte[] data;

	public TileData(UnsignedCharVector data) {
		this.data = data.toByteArray();
	}

	public byte[] getData() {
		return data;
	}
}
