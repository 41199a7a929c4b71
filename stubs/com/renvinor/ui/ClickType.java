// Stand-in for the map SDK: the kinds of clicks on a map view.
package com.renvinor.ui;

public enum ClickType {
	CLICK_TYPE_SINGLE, CLICK_TYPE_LONG, CLICK_TYPE_DOUBLE, CLICK_TYPE_DUAL
}
