/*
 * Wraps a native billboard and forwards its base billboard, bounds, root geometry, position and
 * rotation calls to BillboardModuleJNI with its own native pointer. The constructor gives
 * VectorElement an upcast pointer, so the base class and this class each hold a pointer. delete
 * releases this class's pointer first, then the base one. Objects returned from native calls are
 * wrapped anew on every call.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.GeometryModuleJNI;
import com.renvinor.utils.Log;

import java.lang.reflect.Constructor;

public class Billboard extends VectorElement {
  private long swigCPtr;

  public Billboard(long cPtr, boolean cMemoryOwn) {
    // The base class gets the upcast pointer while swigCPtr keeps the original, so inherited calls
    // and Billboard calls each pass the pointer form their own native functions take.
    super(BillboardModuleJNI.Billboard_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Billboard obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native delete, so a repeated delete or a later finalize
        // cannot free the same pointer twice.
        swigCMemOwn = false;
        BillboardModuleJNI.delete_Billboard(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs whether or not this wrapper owned its pointer, so the base class pointer is reset too.
    super.delete();
  }

  public Billboard getBaseBillboard() {
    long cPtr = BillboardModuleJNI.Billboard_getBaseBillboard(swigCPtr, this);
    // Each call builds a new owning wrapper; a 0 pointer gives null.
    return (cPtr == 0) ? null : new Billboard(cPtr, true);
  }

  public void setBaseBillboard(Billboard baseBillboard) {
    BillboardModuleJNI.Billboard_setBaseBillboard(swigCPtr, this, getCPtr(baseBillboard), baseBillboard);
  }

  public MapBounds getBounds() {
    // Ownership is off, so the returned MapBounds never deletes the native bounds.
    return new MapBounds(BillboardModuleJNI.Billboard_getBounds(swigCPtr, this), false);
  }

  public Geometry getRootGeometry() {
    Geometry geom = null;
    long cPtr = BillboardModuleJNI.Billboard_getRootGeometry(swigCPtr, this);
    if (cPtr != 0) {
      String className = GeometryModuleJNI.Geometry_getClassName(cPtr, null);
      try {
        // The class comes from the native class name, e.g. a name X gives com.renvinor.geometry.X
        // built through its (long, boolean) constructor with ownership true; any reflection
        // failure is logged and null is returned.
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

  public void setGeometry(Geometry geometry) {
    BillboardModuleJNI.Billboard_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }

  public void setPos(MapPos pos) {
    BillboardModuleJNI.Billboard_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public float getRotation() {
    return BillboardModuleJNI.Billboard_getRotation(swigCPtr, this);
  }

  public void setRotation(float rotation) {
    BillboardModuleJNI.Billboard_setRotation(swigCPtr, this, rotation);
  }

}
