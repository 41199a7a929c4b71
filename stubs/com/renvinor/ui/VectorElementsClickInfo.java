// Stand-in for the map SDK: a click on vector elements, the topmost first.
package com.renvinor.ui;

import java.util.List;

public class VectorElementsClickInfo {
	private final List<VectorElementClickInfo> infos;

	public VectorElementsClickInfo(List<VectorElementClickInfo> infos) {
		this.infos = infos;
	}

	public List<VectorElementClickInfo> getVectorElementClickInfos() {
		return infos;
	}
}
