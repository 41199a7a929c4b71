package com.brimevex.alh.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MyGLSurfaceView extends GLSurfaceView {

	public MyGLSurfaceView(Context context, OnSurfacePickedListener listener) {
		super(context);
	}
}
