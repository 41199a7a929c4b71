// Stand-in for the map SDK: a map view's layers, drawn in order.
package com.renvinor.components;

import com.renvinor.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class Layers {
	private final List<Layer> layers = new ArrayList<Layer>();

	public synchronized void add(Layer layer) {
		layers.add(layer);
	}

	public synchronized int count() {
		return layers.size();
	}

	public synchronized Layer get(int index) {
		return layers.get(index);
	}
}
