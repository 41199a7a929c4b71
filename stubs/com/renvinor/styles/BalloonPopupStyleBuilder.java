// Stand-in for the map SDK: builds balloon popup styles. The plain renderer draws the colours,
// stroke, corner radius, triangle and images; the other settings are accepted and not drawn.
package com.renvinor.styles;

import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;

public class BalloonPopupStyleBuilder {
	int color = 0xFFFFFFFF;
	int titleColor = 0xFF000000;
	int descriptionColor = 0xFF000000;
	int strokeColor = 0xFF000000;
	int strokeWidth = 1;
	int cornerRadius = 3;
	int triangleHeight = 10;
	Bitmap leftImage;
	Bitmap rightImage;

	public void setColor(Color color) {
		this.color = color.getARGB();
	}

	public void setTitleColor(Color color) {
		titleColor = color.getARGB();
	}

	public void setDescriptionColor(Color color) {
		descriptionColor = color.getARGB();
	}

	public void setStrokeColor(Color color) {
		strokeColor = color.getARGB();
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
	}

	public void setTriangleHeight(int height) {
		triangleHeight = height;
	}

	public void setLeftImage(Bitmap image) {
		leftImage = image;
	}

	public void setRightImage(Bitmap image) {
		rightImage = image;
	}

	public void setLeftColor(Color color) {
	}

	public void setRightColor(Color color) {
	}

	public void setLeftMargins(BalloonPopupMargins margins) {
	}

	public void setRightMargins(BalloonPopupMargins margins) {
	}

	public void setTitleMargins(BalloonPopupMargins margins) {
	}

	public void setDescriptionMargins(BalloonPopupMargins margins) {
	}

	public void setTriangleWidth(int width) {
	}

	public void setVerticalOffset(float offset) {
	}

	public void setHorizontalOffset(float offset) {
	}

	public void setAttachAnchorPoint(float x, float y) {
	}

	public void setTitleWrap(boolean wrap) {
	}

	public void setDescriptionWrap(boolean wrap) {
	}

	public void setPlacementPriority(int priority) {
	}

	public BalloonPopupStyle buildStyle() {
		return new BalloonPopupStyle(this);
	}
}
