/*
 * Holds native sticker style data: construction calls native initialise, finalization calls
 * dispose, and setColor passes RGBA to native code.
 */
package com.ixlavan.maply;

public class StickerInfo extends BaseInfo
{

	static
	{
		nativeInit();
	}

	private static native void nativeInit();

	public StickerInfo()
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
}
