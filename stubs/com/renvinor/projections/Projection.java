// Stand-in for the map SDK: the base projection, spherical Mercator (EPSG:3857) in metres, with
// WGS84 positions given as x = longitude, y = latitude.
package com.renvinor.projections;

import com.renvinor.core.MapPos;

public class Projection {
	public static final double EARTH_RADIUS = 6378137.0;

	public MapPos fromWgs84(MapPos wgs84) {
		double lat = Math.toRadians(wgs84.getY());
		return new MapPos(EARTH_RADIUS * Math.toRadians(wgs84.getX()),
				EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	public MapPos toWgs84(MapPos pos) {
		return new MapPos(Math.toDegrees(pos.getX() / EARTH_RADIUS),
				Math.toDegrees(2 * Math.atan(Math.exp(pos.getY() / EARTH_RADIUS)) - Math.PI / 2));
	}
}
