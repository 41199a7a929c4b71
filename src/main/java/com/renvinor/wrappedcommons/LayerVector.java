/*
 * Wraps a native vector of layers with list operations (size, capacity, reserve, clear, add, and
 * indexed get and set), each forwarded to LayerVectorModuleJNI with this wrapper's pointer. The
 * no-argument and size constructors create native vectors owned by this wrapper. The (long,
 * boolean) constructor adopts an existing pointer with the ownership given. get maps each native
 * element back to a concrete Java Layer subclass.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.layers.Layer;
import com.renvinor.layers.LayerModuleJNI;
import com.renvinor.utils.Log;

import java.lang.reflect.Constructor;

public class LayerVector {
  private long swigCPtr;
  /**
   * When true, delete frees the native vector; a wrapper built from a raw pointer with false only
   * borrows it.
   */
  protected boolean swigCMemOwn;

  public LayerVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LayerVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed after it, so a second
   * call or the finalize call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerVectorModuleJNI.delete_LayerVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LayerVector() {
    // Creates a new native vector and marks this wrapper as its owner.
    this(LayerVectorModuleJNI.new_LayerVector__SWIG_0(), true);
  }

  public LayerVector(long n) {
    this(LayerVectorModuleJNI.new_LayerVector__SWIG_1(n), true);
  }

  public long size() {
    return LayerVectorModuleJNI.LayerVector_size(swigCPtr, this);
  }

  public long capacity() {
    return LayerVectorModuleJNI.LayerVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LayerVectorModuleJNI.LayerVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LayerVectorModuleJNI.LayerVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LayerVectorModuleJNI.LayerVector_clear(swigCPtr, this);
  }

  public void add(Layer x) {
    LayerVectorModuleJNI.LayerVector_add(swigCPtr, this, Layer.getCPtr(x), x);
  }

  /**
   * The Java class is chosen from the native class name inside com.renvinor.layers. A 0 pointer or
   * a failed lookup gives null, with failures logged.
   */
  public Layer get(int i) {
    Layer cValue = null;
    long cPtr = LayerVectorModuleJNI.LayerVector_get(swigCPtr, this, i);
    if (cPtr != 0) {
      String className = LayerModuleJNI.Layer_getClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.renvinor.layers."+className);
        java.lang.Class<?>[] cArg = new java.lang.Class[] {long.class, boolean.class};
        // Every call builds a new wrapper with ownership true around the pointer returned for slot
        // i.
        Object[] cArgs = new Object[] {cPtr, true};
        Constructor<?> constructor = cls.getDeclaredConstructor(cArg);
        cValue = (Layer) constructor.newInstance(cArgs);
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: "+className+" error: "+e.getMessage());
      }
    }
    return cValue;
  }

  public void set(int i, Layer val) {
    // Index i is passed to the native side with no check on the Java side.
    LayerVectorModuleJNI.LayerVector_set(swigCPtr, this, i, Layer.getCPtr(val), val);
  }

}
