/*
 * Callback with one method that receives an int for the picked surface.
 */
package com.brimevex.alh.opengl;

public interface OnSurfacePickedListener {
	void onSurfacePicked(int which);
}
