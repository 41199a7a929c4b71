// Stand-in for the map SDK: a balloon popup's look. draw renders a popup as a plain box with its
// images and texts over a triangle pointing down.
package com.renvinor.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.renvinor.graphics.Bitmap;

public class BalloonPopupStyle {
	private final int color, titleColor, descriptionColor, strokeColor, strokeWidth, cornerRadius, triangleHeight;
	private final Bitmap leftImage, rightImage;

	BalloonPopupStyle(BalloonPopupStyleBuilder b) {
		color = b.color;
		titleColor = b.titleColor;
		descriptionColor = b.descriptionColor;
		strokeColor = b.strokeColor;
		strokeWidth = b.strokeWidth;
		cornerRadius = b.cornerRadius;
		triangleHeight = b.triangleHeight;
		leftImage = b.leftImage;
		rightImage = b.rightImage;
	}

	public android.graphics.Bitmap draw(String title, String description, float dpToPX) {
		Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextSize(16 * dpToPX);
		titlePaint.setColor(titleColor);
		Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		descPaint.setTextSize(13 * dpToPX);
		descPaint.setColor(descriptionColor);
		android.graphics.Bitmap left = leftImage == null ? null : leftImage.getAndroidBitmap();
		android.graphics.Bitmap right = rightImage == null ? null : rightImage.getAndroidBitmap();
		float pad = 6 * dpToPX, tri = triangleHeight * dpToPX;
		float titleH = title.length() == 0 ? 0 : 20 * dpToPX, descH = description.length() == 0 ? 0 : 17 * dpToPX;
		float textW = Math.max(titlePaint.measureText(title), descPaint.measureText(description));
		float leftW = left == null ? 0 : left.getWidth(), rightW = right == null ? 0 : right.getWidth();
		float h = Math.max(titleH + descH, Math.max(left == null ? 0 : left.getHeight(), right == null ? 0 : right.getHeight())) + 2 * pad;
		float w = leftW + textW + rightW + 2 * pad + (textW > 0 ? 2 * pad : 0);

		android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap((int) Math.ceil(w), (int) Math.ceil(h + tri),
				android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, w, h), cornerRadius * dpToPX, cornerRadius * dpToPX, Path.Direction.CW);
		path.moveTo(w / 2 - tri, h);
		path.lineTo(w / 2, h + tri);
		path.lineTo(w / 2 + tri, h);
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawPath(path, paint);
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth * dpToPX);
			paint.setColor(strokeColor);
			canvas.drawPath(path, paint);
		}
		if (left != null)
			canvas.drawBitmap(left, pad, pad, null);
		if (right != null)
			canvas.drawBitmap(right, w - pad - rightW, pad, null);
		float x = pad + leftW + pad;
		canvas.drawText(title, x, pad + 16 * dpToPX, titlePaint);
		canvas.drawText(description, x, pad + titleH + 13 * dpToPX, descPaint);
		return out;
	}
}
