// Stand-in for the map SDK: a vector of bytes.
package com.renvinor.wrappedcommons;

import java.io.ByteArrayOutputStream;

public class UnsignedCharVector {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void add(short x) {
		bytes.write(x);
	}

	public long size() {
		return bytes.size();
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
