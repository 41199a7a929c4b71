package com.brimevex.alh.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.brimevex.alh.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGLSurfaceViewTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	private static void touch(MyGLSurfaceView v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void aTapPicksTheCellFacingTheFingerAndADragTurnsTheGlobe() {
		final List<Integer> picked = new ArrayList<Integer>();
		MyGLSurfaceView globe = new MyGLSurfaceView(RuntimeEnvironment.getApplication(), new OnSurfacePickedListener() {
			@Override
			public void onSurfacePicked(int which) {
				picked.add(which);
			}
		});
		globe.layout(0, 0, 400, 600);
		touch(globe, MotionEvent.ACTION_DOWN, 200, 300);
		touch(globe, MotionEvent.ACTION_UP, 200, 300);
		// the corner is off the globe
		touch(globe, MotionEvent.ACTION_DOWN, 5, 5);
		touch(globe, MotionEvent.ACTION_UP, 5, 5);
		// a drag to the right picks nothing and brings a western cell of the same row to the centre
		touch(globe, MotionEvent.ACTION_DOWN, 200, 300);
		touch(globe, MotionEvent.ACTION_MOVE, 300, 300);
		touch(globe, MotionEvent.ACTION_UP, 300, 300);
		touch(globe, MotionEvent.ACTION_DOWN, 200, 300);
		touch(globe, MotionEvent.ACTION_UP, 200, 300);

		assertEquals(2, picked.size());
		int equator = MyGLSurfaceView.STACKS / 2;
		assertEquals(equator * MyGLSurfaceView.SLICES, (int) picked.get(0));
		assertEquals(equator, picked.get(1) / MyGLSurfaceView.SLICES);
		assertTrue(picked.get(1) % MyGLSurfaceView.SLICES > MyGLSurfaceView.SLICES / 2);
	}
}
