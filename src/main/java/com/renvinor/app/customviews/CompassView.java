package com.renvinor.app.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brimevex.alh.R;
import com.renvinor.ui.MapView;

/**
 * Shows the compass picture turned as the map is turned, so that it points to the north.
 */
public class CompassView extends View {

	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap compass;
	private MapView mapView;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		compass = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		invalidate();
	}

	public void notifyCompass() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(compass.getWidth() + getPaddingLeft() + getPaddingRight(),
				compass.getHeight() + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mapView == null)
			return;
		float cx = getPaddingLeft() + compass.getWidth() / 2f;
		float cy = getPaddingTop() + compass.getHeight() / 2f;
		canvas.save();
		// The map view turns the map counter-clockwise by its rotation; canvas angles go clockwise.
		canvas.rotate(-mapView.getMapRotation(), cx, cy);
		canvas.drawBitmap(compass, getPaddingLeft(), getPaddingTop(), paint);
		canvas.restore();
	}
}
