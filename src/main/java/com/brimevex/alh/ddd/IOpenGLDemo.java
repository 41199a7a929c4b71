/*
 * Declares three drawing callbacks, each taking a GL10 context.
 */
package com.brimevex.alh.ddd;

import javax.microedition.khronos.opengles.GL10;

public interface IOpenGLDemo {
	public void initLight(GL10 gl10);

	public void initObject(GL10 gl10);

	public void DrawScene(GL10 gl10);
}
