// Stand-in for the map SDK's native billboard functions, on the element state of
// VectorElementModuleJNI (a billboard's pointer is its element's pointer).
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.NativeHeap;
import com.renvinor.geometry.Geometry;

public class BillboardModuleJNI {

	public static long Billboard_SWIGSmartPtrUpcast(long cPtr) {
		return cPtr;
	}

	public static void delete_Billboard(long cPtr) {
		NativeHeap.release(cPtr);
	}

	public static long Billboard_getBaseBillboard(long cPtr, Billboard self) {
		return NativeHeap.retain(VectorElementModuleJNI.state(cPtr).base);
	}

	public static void Billboard_setBaseBillboard(long cPtr, Billboard self, long baseCPtr, Billboard base) {
		VectorElementModuleJNI.State s = VectorElementModuleJNI.state(cPtr);
		NativeHeap.release(s.base);
		s.base = NativeHeap.retain(baseCPtr);
	}

	public static long Billboard_getBounds(long cPtr, Billboard self) {
		return VectorElementModuleJNI.VectorElement_getBounds(cPtr, self);
	}

	public static long Billboard_getRootGeometry(long cPtr, Billboard self) {
		VectorElementModuleJNI.State s = VectorElementModuleJNI.state(cPtr);
		return s.base != 0 ? Billboard_getRootGeometry(s.base, null) : s.geometry;
	}

	public static void Billboard_setGeometry(long cPtr, Billboard self, long geometryCPtr, Geometry geometry) {
		VectorElementModuleJNI.state(cPtr).geometry = geometryCPtr;
	}

	public static void Billboard_setPos(long cPtr, Billboard self, long posCPtr, MapPos pos) {
		VectorElementModuleJNI.state(cPtr).pos = (MapPos) NativeHeap.take(posCPtr);
	}

	public static float Billboard_getRotation(long cPtr, Billboard self) {
		return VectorElementModuleJNI.state(cPtr).rotation;
	}

	public static void Billboard_setRotation(long cPtr, Billboard self, float rotation) {
		VectorElementModuleJNI.state(cPtr).rotation = rotation;
	}
}
