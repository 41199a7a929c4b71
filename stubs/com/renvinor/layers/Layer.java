// Stand-in for the map SDK: the base wrapper of a map layer.
package com.renvinor.layers;

public class Layer {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public Layer(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(Layer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0 && swigCMemOwn) {
			swigCMemOwn = false;
			LayerModuleJNI.delete_Layer(swigCPtr);
		}
		swigCPtr = 0;
	}
}
