package com.brimevex.alh.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brimevex.alh.R;
import com.brimevex.alh.ddd.IOpenGLDemo;
import com.ixlavan.maply.Point2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The globe: a unit sphere textured with the earth picture, turned by a drag. A tap reports the
 * mesh cell under the finger, numbered stack * SLICES + slice from the north pole, slice 0 being
 * the one that faces the viewer before any drag.
 */
public class MyGLSurfaceView extends GLSurfaceView {

	static final int STACKS = 15;
	static final int SLICES = 30;
	private static final float FOVY = 45f;
	private static final float DISTANCE = 4.5f;
	private static final float TOUCH_SCALE = 0.3f;

	private final OnSurfacePickedListener mListener;
	private final int mSlop;
	private volatile float mRotX;
	private volatile float mRotY;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private boolean mMoved;

	public MyGLSurfaceView(Context context, OnSurfacePickedListener listener) {
		super(context);
		mListener = listener;
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(new GlobeRenderer());
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = e.getX();
			mDownY = mLastY = e.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mRotY += (e.getX() - mLastX) * TOUCH_SCALE;
			mRotX += (e.getY() - mLastY) * TOUCH_SCALE;
			mLastX = e.getX();
			mLastY = e.getY();
			mMoved |= Math.abs(mLastX - mDownX) > mSlop || Math.abs(mLastY - mDownY) > mSlop;
			requestRender();
			break;
		case MotionEvent.ACTION_UP:
			int which = mMoved ? -1 : pick(e.getX(), e.getY());
			if (which >= 0) {
				mListener.onSurfacePicked(which);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Casts the ray of the view point (x, y) at the sphere as drawn and returns the cell it hits,
	 * or -1 when it misses.
	 */
	private int pick(float x, float y) {
		double tan = Math.tan(Math.toRadians(FOVY / 2));
		double dx = (2 * x / getWidth() - 1) * tan * getWidth() / getHeight();
		double dy = (1 - 2 * y / getHeight()) * tan;
		double dz = -1;
		// The ray t * d meets the unit sphere around (0, 0, -DISTANCE) where the distance between
		// them is 1; the smaller t is the side that faces the viewer.
		double a = dx * dx + dy * dy + dz * dz;
		double b = 2 * dz * DISTANCE;
		double disc = b * b - 4 * a * (DISTANCE * DISTANCE - 1);
		if (disc < 0) {
			return -1;
		}
		double t = (-b - Math.sqrt(disc)) / (2 * a);
		double px = t * dx;
		double py = t * dy;
		double pz = t * dz + DISTANCE;
		// Undoes the drawing's turns, glRotatef(mRotX, 1, 0, 0) and then glRotatef(mRotY, 0, 1, 0),
		// to find the point on the unturned sphere.
		double ax = Math.toRadians(-mRotX);
		double ay = Math.toRadians(-mRotY);
		double qy = py * Math.cos(ax) - pz * Math.sin(ax);
		double qz = py * Math.sin(ax) + pz * Math.cos(ax);
		double mx = px * Math.cos(ay) + qz * Math.sin(ay);
		double mz = -px * Math.sin(ay) + qz * Math.cos(ay);
		double theta = Math.acos(Math.max(-1, Math.min(1, qy)));
		double phi = Math.atan2(mx, mz);
		if (phi < 0) {
			phi += 2 * Math.PI;
		}
		int stack = Math.min((int) (theta / Math.PI * STACKS), STACKS - 1);
		int slice = Math.min((int) (phi / (2 * Math.PI) * SLICES), SLICES - 1);
		return stack * SLICES + slice;
	}

	/**
	 * Returns the centre of the cell numbered which, in radians: x is the longitude and y the
	 * latitude. The texture spans longitude -180 to 180 degrees across the slices and latitude 90
	 * to -90 degrees down the stacks.
	 */
	public static Point2d getCellCenter(int which) {
		double u = (which % SLICES + 0.5) / SLICES;
		double v = (which / SLICES + 0.5) / STACKS;
		return new Point2d((2 * u - 1) * Math.PI, (0.5 - v) * Math.PI);
	}

	private class GlobeRenderer implements Renderer, IOpenGLDemo {
		private FloatBuffer mVertices;
		private FloatBuffer mTexCoords;
		private ShortBuffer mIndices;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0, 0, 0, 0);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			initLight(gl);
			initObject(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, FOVY, (float) width / height, 0.1f, 10f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			DrawScene(gl);
		}

		@Override
		public void initLight(GL10 gl) {
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] { 0.4f, 0.4f, 0.4f, 1 }, 0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] { 1, 1, 1, 1 }, 0);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] { 0, 0, 1, 0 }, 0);
		}

		@Override
		public void initObject(GL10 gl) {
			mVertices = floats((STACKS + 1) * (SLICES + 1) * 3);
			mTexCoords = floats((STACKS + 1) * (SLICES + 1) * 2);
			for (int i = 0; i <= STACKS; i++) {
				double theta = Math.PI * i / STACKS;
				for (int j = 0; j <= SLICES; j++) {
					double phi = 2 * Math.PI * j / SLICES;
					mVertices.put((float) (Math.sin(theta) * Math.sin(phi))).put((float) Math.cos(theta))
							.put((float) (Math.sin(theta) * Math.cos(phi)));
					mTexCoords.put((float) j / SLICES).put((float) i / STACKS);
				}
			}
			mVertices.position(0);
			mTexCoords.position(0);
			mIndices = ByteBuffer.allocateDirect(STACKS * SLICES * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
			for (int i = 0; i < STACKS; i++) {
				for (int j = 0; j < SLICES; j++) {
					short p = (short) (i * (SLICES + 1) + j);
					short q = (short) (p + SLICES + 1);
					mIndices.put(p).put(q).put((short) (p + 1)).put((short) (p + 1)).put(q).put((short) (q + 1));
				}
			}
			mIndices.position(0);

			int[] tex = new int[1];
			gl.glGenTextures(1, tex, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.earth);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
		}

		@Override
		public void DrawScene(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, -DISTANCE);
			gl.glRotatef(mRotX, 1, 0, 0);
			gl.glRotatef(mRotY, 0, 1, 0);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
			// On a unit sphere each vertex is its own normal.
			gl.glNormalPointer(GL10.GL_FLOAT, 0, mVertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
			gl.glDrawElements(GL10.GL_TRIANGLES, STACKS * SLICES * 6, GL10.GL_UNSIGNED_SHORT, mIndices);
		}

		private FloatBuffer floats(int n) {
			return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
	}
}
