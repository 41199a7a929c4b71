// Stand-in for the map SDK: receives a map view's events; every method does nothing by default.
package com.renvinor.ui;

public abstract class MapEventListener {

	public void onMapMoved() {
	}

	public void onMapClicked(MapClickInfo mapClickInfo) {
	}

	public void onVectorElementClicked(VectorElementsClickInfo vectorElementsClickInfo) {
	}
}
