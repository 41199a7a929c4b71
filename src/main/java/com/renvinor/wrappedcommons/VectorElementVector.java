/*
 * Wraps a native vector of vector elements with list operations (size, capacity, reserve, clear,
 * add, and indexed get and set), each forwarded to VectorElementVectorModuleJNI with this
 * wrapper's pointer. The constructors that create a vector mark this wrapper as its owner. The
 * (long, boolean) constructor adopts a pointer with the ownership given. get asks the native
 * element for its class name and rebuilds the matching Java subclass by reflection. add and set
 * pass element pointers taken through VectorElement.getCPtr.
 */
package com.renvinor.wrappedcommons;

import com.renvinor.utils.Log;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.vectorelements.VectorElementModuleJNI;

import java.lang.reflect.Constructor;

public class VectorElementVector {
  private long swigCPtr;
  /**
   * When true, delete frees the native vector; false means this wrapper only borrows the pointer.
   */
  protected boolean swigCMemOwn;

  public VectorElementVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed after it, so repeated
   * calls and the finalize call do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementVectorModuleJNI.delete_VectorElementVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorElementVector() {
    // Creates a new native vector and marks this wrapper as its owner.
    this(VectorElementVectorModuleJNI.new_VectorElementVector__SWIG_0(), true);
  }

  public VectorElementVector(long n) {
    this(VectorElementVectorModuleJNI.new_VectorElementVector__SWIG_1(n), true);
  }

  public long size() {
    return VectorElementVectorModuleJNI.VectorElementVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VectorElementVectorModuleJNI.VectorElementVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VectorElementVectorModuleJNI.VectorElementVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VectorElementVectorModuleJNI.VectorElementVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VectorElementVectorModuleJNI.VectorElementVector_clear(swigCPtr, this);
  }

  public void add(VectorElement x) {
    // VectorElement.getCPtr turns a null element into pointer 0 before the native call.
    VectorElementVectorModuleJNI.VectorElementVector_add(swigCPtr, this, VectorElement.getCPtr(x), x);
  }

  /**
   * The concrete subclass is taken from com.renvinor.vectorelements plus the native class name. A 0
   * pointer or reflection failure returns null. Wrappers from separate calls for the same slot are
   * equal only when their native pointers match.
   */
  public VectorElement get(int i) {
    VectorElement cValue = null;
    long cPtr = VectorElementVectorModuleJNI.VectorElementVector_get(swigCPtr, this, i);
    if (cPtr != 0) {
      // The class name is read straight from the raw pointer, before any Java wrapper exists, and
      // picks the subclass to build.
      String className = VectorElementModuleJNI.VectorElement_getClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.renvinor.vectorelements."+className);
        java.lang.Class<?>[] cArg = new java.lang.Class[] {long.class, boolean.class};
        // Ownership true means delete or finalize on the new wrapper runs its class's delete chain
        // on this pointer.
        Object[] cArgs = new Object[] {cPtr, true};
        Constructor<?> constructor = cls.getDeclaredConstructor(cArg);
        cValue = (VectorElement) constructor.newInstance(cArgs);
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: "+className+" error: "+e.getMessage());
      }
    }
    return cValue;
  }

  public void set(int i, VectorElement val) {
    // A null val reaches the native side as pointer 0, through VectorElement.getCPtr.
    VectorElementVectorModuleJNI.VectorElementVector_set(swigCPtr, this, i, VectorElement.getCPtr(val), val);
  }

}
