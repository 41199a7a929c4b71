// Stand-in for the map SDK: a click on the map, its kind and position in the base projection.
package com.renvinor.ui;

import com.renvinor.core.MapPos;

public class MapClickInfo {
	private final ClickType clickType;
	private final MapPos clickPos;

	public MapClickInfo(ClickType clickType, MapPos clickPos) {
		this.clickType = clickType;
		this.clickPos = clickPos;
	}

	public ClickType getClickType() {
		return clickType;
	}

	public MapPos getClickPos() {
		return clickPos;
	}
}
