/*
 * Turns map events into screen updates: it keeps the compass and scale bar in step as the map
 * moves, and turns clicks into zooms, balloon popups and calls back into the activity. Clicks
 * share three fields: oldClickLabel is the last popup added and is usually removed before the next
 * one appears, oldShowedMarker is the long-press marker, and oldPos4Note is the long-press
 * position. A long press places a marker with a note-add balloon, and a later click on that
 * balloon asks the activity to create a note at the stored position. Spot and note billboards open
 * a popup on the first click and hand off to the activity or spot screen when the popup is
 * clicked.
 */
package com.renvinor.app.nutimap2;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.renvinor.app.customviews.CompassView;
import com.renvinor.app.customviews.ScaleBarView;
import com.renvinor.core.MapPos;
import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.graphics.Bitmap;
import com.renvinor.graphics.Color;
import com.renvinor.styles.BalloonPopupMargins;
import com.renvinor.styles.BalloonPopupStyleBuilder;
import com.renvinor.styles.MarkerStyle;
import com.renvinor.styles.MarkerStyleBuilder;
import com.renvinor.ui.ClickType;
import com.renvinor.ui.MapClickInfo;
import com.renvinor.ui.MapEventListener;
import com.renvinor.ui.MapView;
import com.renvinor.ui.VectorElementClickInfo;
import com.renvinor.ui.VectorElementsClickInfo;
import com.renvinor.utils.BitmapUtils;
import com.renvinor.vectorelements.BalloonPopup;
import com.renvinor.vectorelements.Billboard;
import com.renvinor.vectorelements.Marker;
import com.renvinor.vectorelements.Popup;
import com.renvinor.vectorelements.VectorElement;
import com.brimevex.alh.R;
import com.brimevex.alh.activity.MapShowActivity;
import com.brimevex.alh.activity.SpotShowActivity;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;

import java.util.Locale;

public class MyMapEventListener extends MapEventListener {
	private MapView mapView;
	private CompassView compassView;
	private ScaleBarView scaleBarView;
	private LocalVectorDataSource vectorDataSource;
	/**
	 * Most recent popup added by this listener or registered through setOldClickLabel; removing it
	 * before adding another keeps one click label on the map.
	 */
	private BalloonPopup oldClickLabel;
	/**
	 * Marker from the last long press; each map or element click removes it from the data source.
	 */
	private Marker oldShowedMarker;
	/**
	 * WGS84 position of the last long press, with longitude as X and latitude as Y, read when its
	 * note-add balloon is clicked.
	 */
	private MapPos oldPos4Note;
	private MapShowActivity mActivity;

	public MyMapEventListener(MapShowActivity activity, MapView mapview,
			CompassView compassView, ScaleBarView scalebar,
			LocalVectorDataSource vectordatasource) {
		this.mActivity = activity;
		mapView = mapview;
		this.compassView = compassView;
		this.scaleBarView = scalebar;
		vectorDataSource = vectordatasource;
		// Seeded with the current rotation so the first move notifies the compass only if the map
		// has really turned.
		angle = mapview.getMapRotation();
	}

	private float angle;

	@Override
	public void onMapMoved() {
		// The compass is redrawn only when rotation changes, but the scale bar is refreshed on
		// every move because any move may have changed the zoom.
		if (angle != mapView.getMapRotation()) {
			angle = mapView.getMapRotation();
			compassView.notifyCompass();
		}
		scaleBarView.notifyScaleBar();
	}

	@Override
	public void onMapClicked(MapClickInfo mapClickInfo) {
		// click on map will remove old clicked label
		if (oldClickLabel != null) {
			this.vectorDataSource.remove(oldClickLabel);
			oldClickLabel = null;
		}
		// Drops the pending note-add marker; its balloon was removed above as oldClickLabel.
		if (this.oldShowedMarker != null)
			vectorDataSource.remove(this.oldShowedMarker);
		String clickMsg = null;
		boolean hasClickText = false;
		ClickType type = mapClickInfo.getClickType();
		// Double click zooms in by 1.5
		if (type == ClickType.CLICK_TYPE_DOUBLE) {
			// Double click zooms toward the clicked point, while the dual-click branch passes no
			// position and zooms around the current focus.
			mapView.zoom(1.5f, mapClickInfo.getClickPos(), 0.6f);
		} // Dual click zooms out by 1.5
		else if (type == ClickType.CLICK_TYPE_DUAL) {
			mapView.zoom(-1.5f, 0.6f);
		}// Normal click removes the old label
		else if (type == ClickType.CLICK_TYPE_SINGLE) {
			if (oldClickLabel != null) {
				vectorDataSource.remove(oldClickLabel);
				oldClickLabel = null;
			}
		} else if (type == ClickType.CLICK_TYPE_LONG) {
			final MapPos clickPos = mapClickInfo.getClickPos();
			// Converted to WGS84 here so the runnable, the marker and the stored note position all
			// share one coordinate form.
			final MapPos wgs84Clickpos = mapView.getOptions()
					.getBaseProjection().toWgs84(clickPos);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Zoom is raised to at least 15 before centering: at 12 it animates to 15, and
					// at 17 it is left alone.
					if (mapView.getZoom() < 15f)
						mapView.setZoom(15f, 0.3f);
					mapView.setFocusPos(
							mapView.getOptions().getBaseProjection()
									.fromWgs84(wgs84Clickpos), 1f);
					showNoteAddPopDialog(wgs84Clickpos);
				}
			});
		}
		if (hasClickText) {
			// create OSD label by using clicked position and screen text as
			// label
			// text
			BalloonPopupStyleBuilder styleBuilder = new BalloonPopupStyleBuilder();
			styleBuilder.setPlacementPriority(10);

			MapPos clickPos = mapClickInfo.getClickPos();
			MapPos wgs84Clickpos = mapView.getOptions().getBaseProjection()
					.toWgs84(clickPos);
			// Latitude comes first, then longitude, with four decimals, and Locale.US forces a dot
			// separator, so Y=31.23041, X=121.4737 gives "31.2304, 121.4737".
			String msg = String.format(Locale.US, "%.4f, %.4f",
					wgs84Clickpos.getY(), wgs84Clickpos.getX());
			BalloonPopup clickPopup = new BalloonPopup(
					mapClickInfo.getClickPos(), styleBuilder.buildStyle(),
					clickMsg, msg);
			vectorDataSource.add(clickPopup);
			oldClickLabel = clickPopup;
		}
	}

	private void showNoteAddPopDialog(MapPos wgs84Clickpos) {

		Bitmap bitmap = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory
				.decodeResource(this.mapView.getContext().getResources(),
						R.drawable.note_with_text));
		MarkerStyleBuilder mbuilder = new MarkerStyleBuilder();
		mbuilder.setBitmap(bitmap);
		mbuilder.setSize(36f);
		MarkerStyle markerstyle = mbuilder.buildStyle();

		// The marker is kept in oldShowedMarker so the next click of either kind removes it.
		Marker marker = new Marker(this.mapView.getOptions()
				.getBaseProjection().fromWgs84(wgs84Clickpos), markerstyle);
		vectorDataSource.add(marker);
		oldShowedMarker = marker;
		oldPos4Note = wgs84Clickpos;

		BalloonPopupStyleBuilder builder = new BalloonPopupStyleBuilder();
		builder.setCornerRadius(2);
		builder.setTriangleHeight(8);
		builder.setRightMargins(new BalloonPopupMargins(8, 8, 8, 8));
		builder.setLeftMargins(new BalloonPopupMargins(8, 8, 8, 8));
		builder.setTitleMargins(new BalloonPopupMargins(2, 8, 2, 0));
		builder.setDescriptionMargins(new BalloonPopupMargins(2, 8, 2, 8));
		builder.setLeftColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setRightColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setTitleColor(new Color((short) 48, (short) 48, (short) 48,
				(short) 255));
		builder.setDescriptionColor(new Color((short) 133, (short) 133,
				(short) 133, (short) 255));
		builder.setStrokeColor(new Color((short) 100, (short) 208, (short) 208,
				(short) 108));
		builder.setStrokeWidth(0);
		builder.setPlacementPriority(1);
		// The balloon hangs from the marker, and its "note_add" properties value is what
		// onVectorElementClicked matches to start a new note.
		BalloonPopup notePopup = new BalloonPopup(marker,
				builder.buildStyle(), "添加随手记", "可以将文字和录音记录在这里");
		notePopup.setMetaDataElement("properties", "note_add");
		vectorDataSource.add(notePopup);
		// No removal is needed first, since onMapClicked already cleared the previous label.
		oldClickLabel = notePopup;

	}

	// show popup dialog while click on the note
	private void showNoteViewPopDialog(Billboard billboard) {
		BalloonPopupStyleBuilder builder = new BalloonPopupStyleBuilder();
		builder.setCornerRadius(0);
		// The popup shows only the resized left image; title and description are empty strings.
		builder.setLeftMargins(new BalloonPopupMargins(-9, -15, -9, -18));
		builder.setStrokeWidth(0);
		builder.setVerticalOffset(55);
		builder.setTriangleHeight(4);
		builder.setTriangleWidth(0);
		builder.setHorizontalOffset(0f);
		builder.setAttachAnchorPoint(0f, 0f);

		builder.setPlacementPriority(1);
		builder.setDescriptionWrap(false);
		builder.setTitleWrap(false);

		Bitmap bm = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory
				.decodeResource(this.mapView.getContext().getResources(),
						R.mipmap.saved_note_pop));
		bm = bm.getResizedBitmap(173, 150, true);
		builder.setLeftImage(bm);

		BalloonPopup notePopup = new BalloonPopup(billboard,
				builder.buildStyle(), "", "");
		notePopup.setMetaDataElement("properties", "note_view_detail");
		// The note id is copied from the billboard so a click on this popup can hand it to the
		// activity; the click handler parses it with Long.parseLong.
		notePopup.setMetaDataElement("id", billboard.getMetaDataElement("id"));
		vectorDataSource.add(notePopup);
		oldClickLabel = notePopup;

	}

	/**
	 * Builds the shared spot-popup style; only the stroke width depends on the device.
	 */
	public static BalloonPopupStyleBuilder makeBuilder(Context context) {
		final float textScale = context.getResources().getDisplayMetrics().density;

		// Stroke width follows screen density and is truncated, so density 2.0 gives 2 px and 1.5
		// gives 1 px.
		int strokeWidth = (int) (1 * textScale);

		android.graphics.Bitmap arrowImage = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.arrow);

		BalloonPopupStyleBuilder builder = new BalloonPopupStyleBuilder();
		builder.setCornerRadius(2);
		builder.setRightImage(BitmapUtils
				.createBitmapFromAndroidBitmap(arrowImage));
		builder.setTriangleHeight(8);
		builder.setRightMargins(new BalloonPopupMargins(8, 8, 8, 8));
		builder.setLeftMargins(new BalloonPopupMargins(8, 8, 8, 8));
		builder.setTitleMargins(new BalloonPopupMargins(2, 8, 2, 0));
		builder.setDescriptionMargins(new BalloonPopupMargins(2, 8, 2, 8));
		builder.setLeftColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setRightColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setColor(new Color((short) 246, (short) 241, (short) 221,
				(short) 255));
		builder.setTitleColor(new Color((short) 48, (short) 48, (short) 48,
				(short) 255));
		builder.setDescriptionColor(new Color((short) 133, (short) 133,
				(short) 133, (short) 255));
		builder.setStrokeColor(new Color((short) 100, (short) 208, (short) 208,
				(short) 108));
		builder.setStrokeWidth(strokeWidth);
		builder.setPlacementPriority(1);
		return builder;
	}

	private android.graphics.Bitmap makeLeftBitmap(String img) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of each dimension, so a 2000x1600 image becomes
		// 500x400, one sixteenth of the pixels.
		opts.inSampleSize = 4;
		opts.inJustDecodeBounds = false;
		android.graphics.Bitmap s = BitmapFactory.decodeFile(img, opts);
		return s;
	}

	public void showPop(Billboard billboard, MyMapExt.beauty_spots sp) {

		BalloonPopupStyleBuilder builder = makeBuilder(this.mapView
				.getContext());
		if (sp == null)
			return;
		String img = sp.composeImagePath(sp.list_cover);
		android.graphics.Bitmap s = makeLeftBitmap(img);
		builder.setLeftImage(BitmapUtils.createBitmapFromAndroidBitmap(s));

		String desc = sp.foreign_name;
		// Names over 30 characters keep their first 29 and gain "...", so a 40-character name
		// becomes 32 characters.
		if (desc.length() > 30) {
			desc = desc.substring(0, 29);
			desc += "...";
		}
		BalloonPopup clickPopup = new BalloonPopup(billboard,
				builder.buildStyle(), sp.name, desc);
		// These metadata values let a click on this popup open the spot screen rather than build
		// another popup.
		clickPopup.setMetaDataElement("mapid", sp.parentMapId);
		clickPopup.setMetaDataElement("id", sp.id);
		clickPopup.setMetaDataElement("ispop", "true");
		// The old label is removed only now, after the new popup's style and image are ready.
		if (oldClickLabel != null) {
			vectorDataSource.remove(oldClickLabel);
			oldClickLabel = null;
		}
		vectorDataSource.add(clickPopup);
		oldClickLabel = clickPopup;
	}

	@Override
	public void onVectorElementClicked(VectorElementsClickInfo clickInfo) {

		// handle clicks on vector elements: notes, spots and elements with
		// click text
		VectorElementClickInfo vce = clickInfo.getVectorElementClickInfos()
				.get(0);
		final VectorElement element = vce.getVectorElement();
		// Clicking a popup keeps the current label so the branches below can act on it, while any
		// other element clears it.
		if (element instanceof Popup) {
			System.out.println("zxz e instanceof Popup");
		} else {
			if (oldClickLabel != null) {
				System.out.println("zxz vectorDataSource.remove(oldClickLabel)");
				vectorDataSource.remove(oldClickLabel);
				oldClickLabel = null;
			}
		}
		if (this.oldShowedMarker != null) {
			vectorDataSource.remove(oldShowedMarker);
		}
		if (element instanceof Billboard) {
			final Billboard billboard = (Billboard) element;
			String id = billboard.getMetaDataElement("id");
			String properties = billboard.getMetaDataElement("properties");
			System.out.println("zxz properties = " + properties);
			if (properties.equals("note_add")) {
				// This label is the note-add balloon itself, removed before the activity takes
				// over.
				if (oldClickLabel != null) {
					vectorDataSource.remove(oldClickLabel);
					oldClickLabel = null;
				}
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Arguments go in X, Y order, which is longitude then latitude.
						mActivity.mapNewNote(oldPos4Note.getX(),
								oldPos4Note.getY());
					}
				});
			} else if (properties.equals("note")
					|| properties.equals("note_w_voice")) {

				showNoteViewPopDialog(billboard);
			} else if (properties.equals("note_view_detail")) {
				// The id comes from the metadata set in showNoteViewPopDialog.
				final long noteId = Long.parseLong(id);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActivity.mapOneNoteClick(noteId, vectorDataSource,
								(BalloonPopup) element);
					}
				});
			} else {
				// Any other billboard is treated as a spot, looked up by its mapid and id; nothing
				// happens if either lookup returns null.
				MyMapExt map = MyMap.getMyMapExt(billboard
						.getMetaDataElement("mapid"));
				if (map != null) {
					MyMapExt.beauty_spots sp = map.findSpot(id);
					if (sp != null) {
						String ispop = billboard.getMetaDataElement("ispop");
						// Popups made by showPop carry ispop "true", so clicking one opens the
						// spot screen, while clicking any other spot billboard shows its popup
						// first.
						if (ispop.equals("true")) {
							SpotShowActivity.startActivity(mActivity,
									sp.parentMapId, sp.id);
						} else {
							showPop(billboard, sp);
						}
					}
				}
			}
		} else {
			// create OSD label by using clicked position and screen text as
			// label text
			BalloonPopupStyleBuilder styleBuilder = new BalloonPopupStyleBuilder();
			styleBuilder.setLeftMargins(new BalloonPopupMargins(0, 0, 0, 0));
			styleBuilder.setTitleMargins(new BalloonPopupMargins(6, 3, 6, 3));

			// Set how this label prioritize with respect to others in case of
			// collisions
			styleBuilder.setPlacementPriority(10);

			// Elements that are not billboards get a label only when they carry non-empty
			// ClickText metadata; the label sits at the clicked point.
			String clickText = vce.getVectorElement().getMetaDataElement(
					"ClickText");
			if (clickText == null || clickText.length() == 0)
				return;

			BalloonPopup clickPopup = new BalloonPopup(
					vce.getElementClickPos(), styleBuilder.buildStyle(),
					clickText, "");
			vectorDataSource.add(clickPopup);
			oldClickLabel = clickPopup;
		}
	}

	/**
	 * Lets code outside this listener register a popup it added, so the next click removes it like
	 * any other label.
	 */
	public void setOldClickLabel(BalloonPopup e) {
		oldClickLabel = e;
	}

}
