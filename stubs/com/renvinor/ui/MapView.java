// Stand-in for the map SDK's map view, a plain renderer: an Android view that keeps its options,
// layers, zoom, focus, rotation and event listener, draws the tiles in view and the markers and
// popups of its vector layers, and reports touches to its listener. Changes take effect at once,
// whatever duration is asked for.
package com.renvinor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvinor.components.Layers;
import com.renvinor.components.Options;
import com.renvinor.core.MapPos;
import com.renvinor.core.MapTile;
import com.renvinor.core.ScreenPos;
import com.renvinor.core.TileData;
import com.renvinor.datasources.TileDataSource;
import com.renvinor.layers.RasterTileLayer;
import com.renvinor.layers.VectorLayer;
import com.renvinor.projections.Projection;
import com.renvinor.vectorelements.BalloonPopup;
import com.renvinor.vectorelements.Marker;
import com.renvinor.vectorelements.Popup;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.wrappedcommons.VectorElementVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends View {
	private static final double WORLD = 2 * Math.PI * Projection.EARTH_RADIUS;

	private final Options options = new Options();
	private final Layers layers = new Layers();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector gestures;
	private MapEventListener listener;
	private MapPos focus = new MapPos(0, 0);
	private float zoom;
	private float rotation;

	private static class Placed {
		VectorElement element;
		Bitmap bitmap;
		RectF rect;
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				List<VectorElementClickInfo> infos = elementsAt(e.getX(), e.getY());
				if (infos.isEmpty()) {
					click(ClickType.CLICK_TYPE_SINGLE, e.getX(), e.getY());
				} else if (listener != null) {
					listener.onVectorElementClicked(new VectorElementsClickInfo(infos));
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				click(ClickType.CLICK_TYPE_DOUBLE, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				click(ClickType.CLICK_TYPE_LONG, e.getX(), e.getY());
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				setFocusPos(screenToMap(new ScreenPos(getWidth() / 2f + dx, getHeight() / 2f + dy)), 0);
				return true;
			}
		});
	}

	public Options getOptions() {
		return options;
	}

	public Layers getLayers() {
		return layers;
	}

	public void setMapEventListener(MapEventListener listener) {
		this.listener = listener;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom, float durationSeconds) {
		this.zoom = Math.max(0, Math.min(24, zoom));
		moved();
	}

	public void zoom(float deltaZoom, float durationSeconds) {
		setZoom(zoom + deltaZoom, durationSeconds);
	}

	/** Zooms keeping targetPos at the same place on the screen. */
	public void zoom(float deltaZoom, MapPos targetPos, float durationSeconds) {
		float old = zoom;
		zoom = Math.max(0, Math.min(24, zoom + deltaZoom));
		double f = Math.pow(2, old - zoom);
		focus = new MapPos(targetPos.getX() + (focus.getX() - targetPos.getX()) * f,
				targetPos.getY() + (focus.getY() - targetPos.getY()) * f);
		moved();
	}

	public MapPos getFocusPos() {
		return focus;
	}

	public void setFocusPos(MapPos pos, float durationSeconds) {
		focus = pos;
		moved();
	}

	public float getMapRotation() {
		return rotation;
	}

	/** Turns the map counter-clockwise by rotation degrees. */
	public void setMapRotation(float rotation, float durationSeconds) {
		this.rotation = rotation;
		moved();
	}

	private void moved() {
		invalidate();
		if (listener != null)
			listener.onMapMoved();
	}

	/** Pixels per base projection unit: a 256 dp tile at integer zooms. */
	private double scale() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom) / WORLD;
	}

	public MapPos screenToMap(ScreenPos pos) {
		double s = scale(), r = Math.toRadians(rotation);
		double dx = (pos.getX() - getWidth() / 2f) / s, dy = (getHeight() / 2f - pos.getY()) / s;
		return new MapPos(focus.getX() + dx * Math.cos(r) + dy * Math.sin(r),
				focus.getY() - dx * Math.sin(r) + dy * Math.cos(r));
	}

	public ScreenPos mapToScreen(MapPos pos) {
		double s = scale(), r = Math.toRadians(rotation);
		double dx = pos.getX() - focus.getX(), dy = pos.getY() - focus.getY();
		return new ScreenPos((float) (getWidth() / 2f + s * (dx * Math.cos(r) - dy * Math.sin(r))),
				(float) (getHeight() / 2f - s * (dx * Math.sin(r) + dy * Math.cos(r))));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2
				&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getDoubleTapTimeout())
			click(ClickType.CLICK_TYPE_DUAL, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
		gestures.onTouchEvent(event);
		return true;
	}

	private void click(ClickType type, float x, float y) {
		if (listener != null)
			listener.onMapClicked(new MapClickInfo(type, screenToMap(new ScreenPos(x, y))));
		invalidate();
	}

	/** The elements drawn at a screen point, topmost first. */
	private List<VectorElementClickInfo> elementsAt(float x, float y) {
		List<VectorElementClickInfo> infos = new ArrayList<VectorElementClickInfo>();
		List<Placed> placed = place();
		for (int i = placed.size() - 1; i >= 0; i--) {
			VectorElement e = placed.get(i).element;
			if (placed.get(i).rect.contains(x, y))
				infos.add(new VectorElementClickInfo(e, e.getBounds().getMin()));
		}
		return infos;
	}

	/**
	 * The visible markers and balloon popups in drawing order, popups last. A marker is centred on
	 * its position, size dp wide; a popup stands on its position, or on top of its base marker.
	 */
	private List<Placed> place() {
		List<VectorElement> elements = new ArrayList<VectorElement>();
		List<VectorElement> popups = new ArrayList<VectorElement>();
		for (int i = 0; i < layers.count(); i++) {
			if (!(layers.get(i) instanceof VectorLayer))
				continue;
			VectorElementVector all = ((VectorLayer) layers.get(i)).getDataSource().getAll();
			for (int j = 0; j < all.size(); j++) {
				VectorElement e = all.get(j);
				if (e.isVisible())
					(e instanceof Popup ? popups : elements).add(e);
			}
		}
		elements.addAll(popups);
		float density = getResources().getDisplayMetrics().density;
		Map<VectorElement, RectF> rects = new HashMap<VectorElement, RectF>();
		List<Placed> placed = new ArrayList<Placed>();
		for (VectorElement e : elements) {
			ScreenPos pos = mapToScreen(e.getBounds().getMin());
			Placed p = new Placed();
			p.element = e;
			float w, h, bottom;
			if (e instanceof BalloonPopup) {
				p.bitmap = ((BalloonPopup) e).drawBitmap(pos, getWidth(), getHeight(), density).getAndroidBitmap();
				w = p.bitmap.getWidth();
				h = p.bitmap.getHeight();
				RectF base = rects.get(((BalloonPopup) e).getBaseBillboard());
				bottom = base == null ? pos.getY() : base.top;
			} else if (e instanceof Marker) {
				com.renvinor.graphics.Bitmap b = ((Marker) e).getStyle().getBitmap();
				p.bitmap = b == null ? null : b.getAndroidBitmap();
				w = ((Marker) e).getStyle().getSize() * density;
				h = p.bitmap == null ? w : w * p.bitmap.getHeight() / p.bitmap.getWidth();
				bottom = pos.getY() + h / 2;
			} else {
				continue;
			}
			p.rect = new RectF(pos.getX() - w / 2, bottom - h, pos.getX() + w / 2, bottom);
			rects.put(e, p.rect);
			placed.add(p);
		}
		return placed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(-rotation, getWidth() / 2f, getHeight() / 2f);
		for (int i = 0; i < layers.count(); i++)
			if (layers.get(i) instanceof RasterTileLayer)
				drawTiles(canvas, ((RasterTileLayer) layers.get(i)).getDataSource());
		canvas.restore();
		for (Placed p : place())
			if (p.bitmap != null)
				canvas.drawBitmap(p.bitmap, null, p.rect, paint);
	}

	/** Draws the source's tiles at the view's whole zoom (at most the source's maximum). */
	private void drawTiles(Canvas canvas, TileDataSource source) {
		int z = Math.min((int) zoom, source.getMaxZoom());
		if (z < source.getMinZoom())
			return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			MapPos corner = screenToMap(new ScreenPos(i % 2 * getWidth(), i / 2 * getHeight()));
			minX = Math.min(minX, corner.getX());
			maxX = Math.max(maxX, corner.getX());
			minY = Math.min(minY, corner.getY());
			maxY = Math.max(maxY, corner.getY());
		}
		int n = 1 << z;
		double span = WORLD / n, s = scale();
		float size = (float) (span * s);
		for (int x = tile(minX + WORLD / 2, span, n); x <= tile(maxX + WORLD / 2, span, n); x++) {
			for (int y = tile(WORLD / 2 - maxY, span, n); y <= tile(WORLD / 2 - minY, span, n); y++) {
				TileData data = source.loadTile(new MapTile(x, y, z));
				Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data.getData(), 0, data.getData().length);
				if (bitmap == null)
					continue;
				float left = (float) (getWidth() / 2f + (x * span - WORLD / 2 - focus.getX()) * s);
				float top = (float) (getHeight() / 2f - (WORLD / 2 - y * span - focus.getY()) * s);
				canvas.drawBitmap(bitmap, null, new RectF(left, top, left + size, top + size), paint);
			}
		}
	}

	private static int tile(double offset, double span, int n) {
		return (int) Math.max(0, Math.min(n - 1, Math.floor(offset / span)));
	}
}
