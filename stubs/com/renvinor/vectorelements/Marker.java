// Stand-in for the map SDK: a marker, a bitmap billboard at a map position.
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.styles.MarkerStyle;

public class Marker extends Billboard {

	public Marker(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}

	public Marker(MapPos pos, MarkerStyle style) {
		this(VectorElementModuleJNI.newElement("Marker", pos, null), true);
		VectorElementModuleJNI.state(getCPtr(this)).markerStyle = style;
	}

	public MarkerStyle getStyle() {
		return VectorElementModuleJNI.state(getCPtr(this)).markerStyle;
	}
}
