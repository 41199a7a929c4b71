// Stand-in for the map SDK: a click on one vector element, with the clicked position and the
// element's own position, both in the base projection.
package com.renvinor.ui;

import com.renvinor.core.MapPos;
import com.renvinor.vectorelements.VectorElement;

public class VectorElementClickInfo {
	private final VectorElement vectorElement;
	private final MapPos clickPos;
	private final MapPos elementClickPos;

	public VectorElementClickInfo(VectorElement vectorElement, MapPos clickPos, MapPos elementClickPos) {
		this.vectorElement = vectorElement;
		this.clickPos = clickPos;
		this.elementClickPos = elementClickPos;
	}

	public VectorElement getVectorElement() {
		return vectorElement;
	}

	public MapPos getClickPos() {
		return clickPos;
	}

	public MapPos getElementClickPos() {
		return elementClickPos;
	}
}
