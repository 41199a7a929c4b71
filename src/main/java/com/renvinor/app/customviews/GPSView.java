/*
 * Draws a GPS button whose image follows one of four states and moves to the next state after a
 * tap that starts and ends inside the padded image area. The constructor decodes the bitmaps and
 * fixes the view size from the off image, and onMeasure reports that size. onTouch keeps a hover
 * flag across down, move and up events, and onDraw picks the bitmap from the state and that flag.
 * On release, the registered listener is asked, for the current state, whether to step on;
 * setState sets the state directly from outside.
 */
package com.renvinor.app.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brimevex.alh.R;

public class GPSView extends View implements View.OnTouchListener {
	
	/** 没有使用GPS导航 **/ 
	public static final int GPS_STATE_OFF = 1;
	/** 开启GPS导航，没有进行定位 **/ 
	public static final int GPS_STATE_ON = 2;
	/** 定位成功 **/ 
	public static final int GPS_STATE_FIX = 3;
	/** 地图绕着转 **/ 
	public static final int GPS_STATE_TURN = 4;
	
	/**
	 * Each method is called for a tap in the matching state, and its return value decides whether
	 * the view advances to the next state.
	 */
	public static interface GpsButtonClickListener {
		public Boolean onGpsState1();
		public Boolean onGpsState2();
		public Boolean onGpsState3();
		public Boolean onGpsState4();
	}
	
	GpsButtonClickListener listener;
	// 状态
	private boolean isHover = false;
	
	private Boolean isNextState = true;
	
	private Paint paint = new Paint();
	// GPS状态
	private int state = GPS_STATE_OFF;
	// 图片
	private Bitmap bitmapStateOffNormal;
	private Bitmap bitmapStateOffHover;
	private Bitmap bitmapStateOnNormal;
	private Bitmap bitmapStateOnHover;
	private Bitmap bitmapStateFixNormal;
	private Bitmap bitmapStateFixHover; 
	private Bitmap bitmapStateTurnNormal;
	private Bitmap bitmapStateTurnHover;

	private int height;
	private int width;

	public GPSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each hover bitmap loads the same drawable as its normal one, and ON and FIX share a
		// drawable too, so those pairs draw identically.
		bitmapStateOffNormal = BitmapFactory.decodeResource(getResources(), R.drawable.gps_off);
		bitmapStateOffHover = BitmapFactory.decodeResource(getResources(), R.drawable.gps_off);
		bitmapStateOnNormal = BitmapFactory.decodeResource(getResources(), R.drawable.gps_on);
		bitmapStateOnHover = BitmapFactory.decodeResource(getResources(), R.drawable.gps_on);
		bitmapStateFixNormal = BitmapFactory.decodeResource(getResources(), R.drawable.gps_on);
		bitmapStateFixHover = BitmapFactory.decodeResource(getResources(), R.drawable.gps_on);
		bitmapStateTurnNormal = BitmapFactory.decodeResource(getResources(), R.drawable.gps_turn_normal);
		bitmapStateTurnHover = BitmapFactory.decodeResource(getResources(), R.drawable.gps_turn_normal);
		// The size is computed once from the off image plus padding: a 48x48 image with 8 px
		// padding on every side gives a 64x64 view.
		width = bitmapStateOffNormal.getWidth() + getPaddingLeft() + getPaddingRight();
		height = bitmapStateOffNormal.getHeight() + getPaddingBottom() + getPaddingTop();
		
		setOnTouchListener(this);
	}

	public int getState() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		switch (state) {
		case GPS_STATE_OFF:
			if (isHover)
				canvas.drawBitmap(bitmapStateOffHover, paddingLeft, paddingTop, paint);
			else
				canvas.drawBitmap(bitmapStateOffNormal, paddingLeft, paddingTop, paint);
			break;
		case GPS_STATE_ON:
			if (isHover)
				canvas.drawBitmap(bitmapStateOnHover, paddingLeft, paddingTop, paint);
			else
				canvas.drawBitmap(bitmapStateOnNormal, paddingLeft, paddingTop, paint);
			break;
		case GPS_STATE_FIX:
			if (isHover)
				canvas.drawBitmap(bitmapStateFixHover, paddingLeft, paddingTop, paint);
			else
				canvas.drawBitmap(bitmapStateFixNormal, paddingLeft, paddingTop, paint);
			break;
		case GPS_STATE_TURN:
			if (isHover)
				canvas.drawBitmap(bitmapStateTurnHover, paddingLeft, paddingTop, paint);
			else
				canvas.drawBitmap(bitmapStateTurnNormal, paddingLeft, paddingTop, paint);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs from the parent are ignored, and the fixed size from the constructor
		// is always reported.
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The bounds use strict comparisons, so a touch on the padding edge does not count.
			// Returning true claims the gesture so that the later move and up events reach this
			// listener.
			if (event.getX() > getPaddingLeft()
					&& event.getX() < width - getPaddingRight()
					&& event.getY() > getPaddingTop()
					&& event.getY() < height - getPaddingBottom()) {
				isHover = true;
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// This runs only while hover is still set, meaning the touch went down inside and
			// never moved out.
			if (isHover) {
				isHover = false;
				invalidate();
				if (listener != null) {
					switch (state) {
						case GPS_STATE_OFF:
							isNextState = listener.onGpsState1();
							break;
						case GPS_STATE_ON:
							isNextState = listener.onGpsState2();
							break;
						case GPS_STATE_FIX:
							isNextState = listener.onGpsState3();
							break;
						case GPS_STATE_TURN:
							isNextState = listener.onGpsState4();
							break;
					}
				}

				// isNextState keeps its last value, so with no listener it stays true and every
				// tap advances the state.
				if (isNextState) {
					// After TURN (4) the state becomes 5 and wraps to ON (2), so taps cycle OFF,
					// ON, FIX, TURN, ON, and OFF comes back only through setState.
					state++;
					if (state == 5)
						state = GPS_STATE_ON;
					invalidate();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHover) {
				// Moving outside the image area clears hover, so the following up event triggers
				// no state change.
				if (event.getX() <= getPaddingLeft()
						|| event.getX() >= width - getPaddingRight()
						|| event.getY() <= getPaddingTop()
						|| event.getY() >= height - getPaddingBottom()) {
					isHover = false;
					invalidate();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void setGpsButtonClickListener(GpsButtonClickListener l) {
		listener = l;
	}

	public void setState(int gpsState) {
		// There is no range check, and a value other than 1 to 4 makes onDraw draw nothing.
		state = gpsState;
		invalidate();
	}
}
