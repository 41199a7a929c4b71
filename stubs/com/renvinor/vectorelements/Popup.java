// Stand-in for the map SDK: the base of popups, billboards drawn above the other elements.
package com.renvinor.vectorelements;

public class Popup extends Billboard {

	public Popup(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}
}
