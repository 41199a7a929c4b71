// Stand-in for the map SDK's native geometry functions.
package com.renvinor.geometry;

public class GeometryModuleJNI {

	public static String Geometry_getClassName(long cPtr, Geometry self) {
		return "Geometry";
	}
}
