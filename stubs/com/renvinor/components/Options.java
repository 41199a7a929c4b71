// Stand-in for the map SDK: a map view's options.
package com.renvinor.components;

import com.renvinor.projections.Projection;

public class Options {
	private final Projection baseProjection = new Projection();

	public Projection getBaseProjection() {
		return baseProjection;
	}
}
