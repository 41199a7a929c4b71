// Stand-in for the map SDK: a click on one vector element, with the element's own position in the
// base projection.
package com.renvinor.ui;

import com.renvinor.core.MapPos;
import com.renvinor.vectorelements.VectorElement;

public class VectorElementClickInfo {
	private final VectorElement vectorElement;
	private final MapPos elementClickPos;

	public VectorElementClickInfo(VectorElement vectorElement, MapPos elementClickPos) {
		this.vectorElement = vectorElement;
		this.elementClickPos = elementClickPos;
	}

	public VectorElement getVectorElement() {
		return vectorElement;
	}

	public MapPos getElementClickPos() {
		return elementClickPos;
	}
}
