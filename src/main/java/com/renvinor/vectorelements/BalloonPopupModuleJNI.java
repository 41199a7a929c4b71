/*
 * Declares the native entry points behind the BalloonPopup wrapper: three constructors (from a
 * Billboard, a Geometry or a MapPos, each with a style and two strings), title, description and
 * style accessors, bitmap drawing, deletion and director hooks. Each instance call takes the raw
 * native pointer together with its Java object. The static initializer runs module setup once
 * before any entry point is reached. SwigDirector_BalloonPopup_drawBitmap goes the other way, from
 * a raw pointer to the Java drawBitmap.
 */
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.ScreenPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.graphics.Bitmap;
import com.renvinor.styles.BalloonPopupStyle;

public class BalloonPopupModuleJNI {
  static {
    // Runs once when the class initializes, so module setup always precedes the first native call
    // made through this class.
    swig_module_init();
  }

  public final static native long BalloonPopup_SWIGSmartPtrUpcast(long jarg1);
  public final static native long new_BalloonPopup__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, BalloonPopupStyle jarg2_, String jarg3, String jarg4);
  public final static native long BalloonPopup_drawBitmap(long jarg1, BalloonPopup jarg1_, long jarg2, ScreenPos jarg2_, float jarg3, float jarg4, float jarg5);
  public final static native long BalloonPopup_drawBitmapSwigExplicitBalloonPopup(long jarg1, BalloonPopup jarg1_, long jarg2, ScreenPos jarg2_, float jarg3, float jarg4, float jarg5);
  public final static native String BalloonPopup_getDescription(long jarg1, BalloonPopup jarg1_);
  public final static native long BalloonPopup_getStyle(long jarg1, BalloonPopup jarg1_);
  public final static native String BalloonPopup_getTitle(long jarg1, BalloonPopup jarg1_);
  public final static native void BalloonPopup_setDescription(long jarg1, BalloonPopup jarg1_, String jarg2);
  public final static native void BalloonPopup_setStyle(long jarg1, BalloonPopup jarg1_, long jarg2, BalloonPopupStyle jarg2_);
  public final static native void BalloonPopup_setTitle(long jarg1, BalloonPopup jarg1_, String jarg2);
  public final static native long new_BalloonPopup__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, BalloonPopupStyle jarg2_, String jarg3, String jarg4);
  public final static native long new_BalloonPopup__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, BalloonPopupStyle jarg2_, String jarg3, String jarg4);
  public final static native void delete_BalloonPopup(long jarg1);
  public final static native void BalloonPopup_director_connect(BalloonPopup obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void BalloonPopup_change_ownership(BalloonPopup obj, long cptr, boolean take_or_release);
  private final static native void swig_module_init();

  public static long SwigDirector_BalloonPopup_drawBitmap(BalloonPopup self, long anchorScreenPos, float screenWidth, float screenHeight, float dpToPX) {
    // The ownership flag is false, so this temporary wrapper does not delete the native anchor
    // position when it is dropped.
    ScreenPos anchorScreenPosTmp = new ScreenPos(anchorScreenPos, false);
    // The call goes through the Java object, so a subclass override of drawBitmap supplies the
    // bitmap, whose native pointer is then returned.
    return Bitmap.getCPtr(self.drawBitmap(anchorScreenPosTmp, screenWidth, screenHeight, dpToPX));
  }

}
