package com.renvinor.app.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvinor.ui.MapView;

/**
 * Draws a scale bar of a round length (1, 2 or 5 times a power of ten metres) at most as long as the
 * view's inner width, for the map's zoom at the latitude of its focus.
 */
public class ScaleBarView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MapView mapView;

	public ScaleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(2 * density);
		paint.setTextSize(12 * density);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		invalidate();
	}

	public void notifyScaleBar() {
		invalidate();
	}

	/**
	 * Metres per pixel in spherical Mercator; the map view draws a 256 dp tile at each whole zoom.
	 */
	private double metresPerPixel() {
		double lat = mapView.getOptions().getBaseProjection().toWgs84(mapView.getFocusPos()).getY();
		return 156543.03392 * Math.cos(Math.toRadians(lat)) / Math.pow(2, mapView.getZoom())
				/ getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (mapView == null || maxWidth <= 0)
			return;
		double mpp = metresPerPixel();
		double metres = Math.pow(10, Math.floor(Math.log10(maxWidth * mpp)));
		if (metres * 5 <= maxWidth * mpp)
			metres *= 5;
		else if (metres * 2 <= maxWidth * mpp)
			metres *= 2;
		float left = getPaddingLeft();
		float right = left + (float) (metres / mpp);
		float bottom = getHeight() - getPaddingBottom() - paint.getStrokeWidth();
		float tick = paint.getTextSize() / 2;
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, bottom - tick, left, bottom, paint);
		canvas.drawLine(right, bottom - tick, right, bottom, paint);
		String label;
		if (metres >= 1000)
			label = (long) (metres / 1000) + " km";
		else if (metres >= 1)
			label = (long) metres + " m";
		else
			label = metres + " m";
		canvas.drawText(label, left + tick, bottom - tick, paint);
	}
}
