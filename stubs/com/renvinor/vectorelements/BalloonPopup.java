// Stand-in for the map SDK: a balloon popup with a title and a description, at a map position or
// attached to a base billboard.
package com.renvinor.vectorelements;

import com.renvinor.core.MapPos;
import com.renvinor.core.ScreenPos;
import com.renvinor.graphics.Bitmap;
import com.renvinor.styles.BalloonPopupStyle;

public class BalloonPopup extends Popup {

	public BalloonPopup(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
	}

	public BalloonPopup(Billboard baseBillboard, BalloonPopupStyle style, String title, String description) {
		this(VectorElementModuleJNI.newElement("BalloonPopup", null, baseBillboard), true);
		init(style, title, description);
	}

	public BalloonPopup(MapPos pos, BalloonPopupStyle style, String title, String description) {
		this(VectorElementModuleJNI.newElement("BalloonPopup", pos, null), true);
		init(style, title, description);
	}

	private void init(BalloonPopupStyle style, String title, String description) {
		VectorElementModuleJNI.State s = VectorElementModuleJNI.state(getCPtr(this));
		s.popupStyle = style;
		s.title = title;
		s.description = description;
	}

	public Bitmap drawBitmap(ScreenPos anchorScreenPos, float screenWidth, float screenHeight, float dpToPX) {
		VectorElementModuleJNI.State s = VectorElementModuleJNI.state(getCPtr(this));
		return new Bitmap(s.popupStyle.draw(s.title, s.description, dpToPX));
	}
}
