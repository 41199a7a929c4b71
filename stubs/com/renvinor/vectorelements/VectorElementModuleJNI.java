// Stand-in for the map SDK's native vector element functions: each element's state is a State kept
// in NativeHeap under the element's pointer.
package com.renvinor.vectorelements;

import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;
import com.renvinor.core.NativeHeap;
import com.renvinor.styles.BalloonPopupStyle;
import com.renvinor.styles.MarkerStyle;
import com.renvinor.wrappedcommons.StringMap;

import java.util.HashMap;
import java.util.Map;

public class VectorElementModuleJNI {

	static class State implements NativeHeap.Owner {
		String className;
		long id;
		boolean visible = true;
		long metaData = NativeHeap.add(new HashMap<String, String>());
		long base;
		long geometry;
		MapPos pos;
		float rotation;
		MarkerStyle markerStyle;
		BalloonPopupStyle popupStyle;
		String title;
		String description;

		public void released() {
			NativeHeap.release(metaData);
			NativeHeap.release(base);
		}
	}

	static long newElement(String className, MapPos pos, Billboard base) {
		State s = new State();
		s.className = className;
		s.pos = pos;
		s.base = NativeHeap.retain(Billboard.getCPtr(base));
		return NativeHeap.add(s);
	}

	static State state(long cPtr) {
		return (State) NativeHeap.get(cPtr);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> metaData(long cPtr) {
		return (Map<String, String>) NativeHeap.get(state(cPtr).metaData);
	}

	static MapPos pos(long cPtr) {
		State s = state(cPtr);
		return s.base != 0 ? pos(s.base) : s.pos;
	}

	public static void delete_VectorElement(long cPtr) {
		NativeHeap.release(cPtr);
	}

	public static String VectorElement_getClassName(long cPtr, VectorElement self) {
		return state(cPtr).className;
	}

	public static long VectorElement_getBounds(long cPtr, VectorElement self) {
		return NativeHeap.add(new MapBounds(pos(cPtr), pos(cPtr)));
	}

	public static long VectorElement_getGeometry(long cPtr, VectorElement self) {
		return state(cPtr).geometry;
	}

	public static long VectorElement_getId(long cPtr, VectorElement self) {
		return state(cPtr).id;
	}

	public static void VectorElement_setId(long cPtr, VectorElement self, long id) {
		state(cPtr).id = id;
	}

	public static long VectorElement_getMetaData(long cPtr, VectorElement self) {
		return state(cPtr).metaData;
	}

	@SuppressWarnings("unchecked")
	public static void VectorElement_setMetaData(long cPtr, VectorElement self, long mapPtr, StringMap map) {
		Map<String, String> meta = metaData(cPtr);
		meta.clear();
		meta.putAll((Map<String, String>) NativeHeap.get(mapPtr));
	}

	public static String VectorElement_getMetaDataElement(long cPtr, VectorElement self, String key) {
		String value = metaData(cPtr).get(key);
		return value == null ? "" : value;
	}

	public static void VectorElement_setMetaDataElement(long cPtr, VectorElement self, String key, String value) {
		metaData(cPtr).put(key, value);
	}

	public static boolean VectorElement_isVisible(long cPtr, VectorElement self) {
		return state(cPtr).visible;
	}

	public static void VectorElement_setVisible(long cPtr, VectorElement self, boolean visible) {
		state(cPtr).visible = visible;
	}

	public static void VectorElement_notifyElementChanged(long cPtr, VectorElement self) {
	}
}
