/*
 * Base wrapper for native vector elements: it holds a native pointer and an ownership flag and
 * forwards id, visibility, metadata, bounds and geometry calls to VectorElementModuleJNI.
 * Subclasses such as Billboard pass an upcast pointer to the constructor and call delete here
 * after releasing their own pointer. Equality and hashing go by native pointer, so separate
 * wrappers for one native element compare equal. getGeometry rebuilds the concrete Geometry
 * subclass by reflection on each call.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapBounds;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.GeometryModuleJNI;
import com.renvinor.utils.Log;
import com.renvinor.wrappedcommons.StringMap;

import java.lang.reflect.Constructor;

public class VectorElement {
  private long swigCPtr;
  /**
   * True when this wrapper must free the native element; protected so a subclass delete, as in
   * Billboard, can give up ownership itself.
   */
  protected boolean swigCMemOwn;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection free an owned native element that was never deleted explicitly.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and the pointer is 0 after the first call, so later calls, including the one
   * from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementModuleJNI.delete_VectorElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof VectorElement) {
      return ((VectorElement) obj).swigCPtr == this.swigCPtr;
    } else {
      return false;
    }
  }

  public int hashCode() {
    // Keeps the low 32 bits of the pointer; equal pointers always give equal hashes, which keeps
    // this consistent with equals.
    return (int) swigCPtr;
  }

  public String getClassName() {
    return VectorElementModuleJNI.VectorElement_getClassName(swigCPtr, this);
  }

  public MapBounds getBounds() {
    // Ownership is off, so the MapBounds wrapper never deletes the native bounds.
    return new MapBounds(VectorElementModuleJNI.VectorElement_getBounds(swigCPtr, this), false);
  }

  public Geometry getGeometry() {
    Geometry geom = null;
    long cPtr = VectorElementModuleJNI.VectorElement_getGeometry(swigCPtr, this);
    if (cPtr != 0) {
      String className = GeometryModuleJNI.Geometry_getClassName(cPtr, null);
      try {
        // For a native class name X this loads com.renvinor.geometry.X and builds it with (cPtr,
        // true); any reflection failure is logged and leaves geom null.
        Class<?> cls = Class.forName("com.renvinor.geometry."+className);
        java.lang.Class<?>[] cArg = new java.lang.Class[] {long.class, boolean.class};
        Object[] cArgs = new Object[] {cPtr, true};
        Constructor<?> constructor = cls.getDeclaredConstructor(cArg);
        geom = (Geometry) constructor.newInstance(cArgs);
      } catch (Exception e) {
        Log.error("Renvinor SDK: Could not instantiate class: "+className+" error: "+e.getMessage());
      }
    }
    return geom;
  }

  public long getId() {
    return VectorElementModuleJNI.VectorElement_getId(swigCPtr, this);
  }

  public void setId(long id) {
    VectorElementModuleJNI.VectorElement_setId(swigCPtr, this, id);
  }

  public StringMap getMetaData() {
    // The returned map has ownership off, so dropping it does not delete the native metadata.
    return new StringMap(VectorElementModuleJNI.VectorElement_getMetaData(swigCPtr, this), false);
  }

  public void setMetaData(StringMap metaData) {
    VectorElementModuleJNI.VectorElement_setMetaData(swigCPtr, this, StringMap.getCPtr(metaData), metaData);
  }

  public String getMetaDataElement(String key) {
    return VectorElementModuleJNI.VectorElement_getMetaDataElement(swigCPtr, this, key);
  }

  public void setMetaDataElement(String key, String value) {
    VectorElementModuleJNI.VectorElement_setMetaDataElement(swigCPtr, this, key, value);
  }

  public boolean isVisible() {
    return VectorElementModuleJNI.VectorElement_isVisible(swigCPtr, this);
  }

  public void setVisible(boolean visible) {
    VectorElementModuleJNI.VectorElement_setVisible(swigCPtr, this, visible);
  }

  public void notifyElementChanged() {
    VectorElementModuleJNI.VectorElement_notifyElementChanged(swigCPtr, this);
  }

}
