/*
 * Holds native vector style data: construction calls native initialise, finalization calls
 * dispose, and the setters pass color, fill and line width to native code.
 */
package com.ixlavan.maply;

public class VectorInfo extends BaseInfo
{

	static
	{
		nativeInit();
	}

	private static native void nativeInit();

	public VectorInfo()
	{
		initialise();
	}

	@Override
	public void finalize()
	{
		dispose();
	}

	native void initialise();

	native void dispose();

	public native void setColor(float r, float g, float b, float a);
	public native void setFilled(boolean filled);
	public native void setLineWidth(float width);
}
