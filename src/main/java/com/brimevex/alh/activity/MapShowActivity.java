package com.brimevex.alh.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.brimevex.alh.R;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.analytics.AnalyticsUtil;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.entity.Note;
import com.brimevex.alh.evt.EvtLocationChanged;
import com.brimevex.alh.map.MapData;
import com.renvinor.app.MyTileDataSource;
import com.renvinor.app.customviews.CompassView;
import com.renvinor.app.customviews.GPSView;
import com.renvinor.app.customviews.ScaleBarView;
import com.renvinor.app.nutimap2.MyMapEventListener;
import com.renvinor.core.MapPos;
import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.layers.RasterTileLayer;
import com.renvinor.layers.VectorLayer;
import com.renvinor.projections.Projection;
import com.renvinor.styles.MarkerStyle;
import com.renvinor.styles.MarkerStyleBuilder;
import com.renvinor.ui.MapView;
import com.renvinor.utils.BitmapUtils;
import com.renvinor.vectorelements.BalloonPopup;
import com.renvinor.vectorelements.Marker;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * The map of one unpacked city: its tiles, a marker per spot and per note, the compass, the scale
 * bar and the GPS button. Clicks on the map are handled by MyMapEventListener.
 */
public class MapShowActivity extends BaseActivity implements GPSView.GpsButtonClickListener {

	// The zoom levels of the map packages' tiles.
	private static final int MIN_ZOOM = 11;
	private static final int MAX_ZOOM = 12;
	private static final int REQ_NEW_NOTE = 1;
	private static final int REQ_EDIT_NOTE = 2;

	private String mapid;
	private MapView mapView;
	private GPSView gpsView;
	private Projection proj;
	private LocalVectorDataSource dataSource;
	private HashMap<Long, Marker> noteMarkers = new HashMap<Long, Marker>();
	private long editNoteId;
	private Marker gpsMarker;
	private Location lastLocation;

	public static void startActivity(Context context, String mapid) {
		context.startActivity(new Intent(context, MapShowActivity.class).putExtra("mapid", mapid));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapshow);
		initTopBar();
		setTopBarRes(0, R.string.app_name, R.drawable.a_btn_more_sel);

		mapid = getIntent().getStringExtra("mapid");
		MyMapExt map = MyMap.getMyMapExt(mapid);
		MyMapExt.city_info ci = map == null ? null : map.getCityInfo();
		if (ci == null) {
			finish();
			return;
		}
		setTitleText(ci.chinese_name);

		mapView = (MapView) findViewById(R.id.map_view);
		CompassView compass = (CompassView) findViewById(R.id.compass_view);
		ScaleBarView scaleBar = (ScaleBarView) findViewById(R.id.scale_bar_view);
		gpsView = (GPSView) findViewById(R.id.gps_button);
		compass.setMapView(mapView);
		scaleBar.setMapView(mapView);
		gpsView.setGpsButtonClickListener(this);

		proj = mapView.getOptions().getBaseProjection();
		mapView.getLayers().add(new RasterTileLayer(new MyTileDataSource(MIN_ZOOM, MAX_ZOOM, map.getMapDbFile())));
		dataSource = new LocalVectorDataSource(proj);
		mapView.getLayers().add(new VectorLayer(dataSource));

		List<MyMapExt.beauty_spots> spots = map.getSpots();
		if (spots != null) {
			MarkerStyle spotStyle = markerStyle(R.drawable.a_icon_redpoint, 20f);
			for (MyMapExt.beauty_spots sp : spots) {
				Marker marker = new Marker(proj.fromWgs84(new MapPos(sp.coordinate_long, sp.coordinate_lat)), spotStyle);
				marker.setMetaDataElement("mapid", mapid);
				marker.setMetaDataElement("id", sp.id);
				marker.setMetaDataElement("properties", sp.properties);
				// MyMapEventListener shows the spot's popup first; the popup opens the spot.
				marker.setMetaDataElement("ispop", "false");
				dataSource.add(marker);
			}
		}
		for (Note note : Note.getAllNote(mapid)) {
			addNoteMarker(note);
		}

		mapView.setMapEventListener(new MyMapEventListener(this, mapView, compass, scaleBar, dataSource));
		mapView.setFocusPos(proj.fromWgs84(new MapPos((ci.boundbox_longitude1 + ci.boundbox_longitude2) / 2,
				(ci.boundbox_latitude1 + ci.boundbox_latitude2) / 2)), 0);
		mapView.setZoom(MIN_ZOOM, 0);

		MyMap.setLasttime(mapid, true);
		// Opening a new map takes its red point off; the city's flag is worked out again from it.
		MyMap record = MyMap.findMyMap(mapid);
		if (record.redpoint) {
			MyMap.setMapRedPoint(record.id, 0, false);
			MapData.getInstance().computeCityRpOrNewVersionRp();
		}
		AnalyticsUtil.showMap(this, mapid);
		AnalyticsUtil.useMap(this, mapid);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onTopBarClick(View v, boolean isLeft) {
		if (isLeft) {
			super.onTopBarClick(v, isLeft);
		} else {
			SpotAlbumActivity.startActivity(this, mapid);
		}
	}

	private MarkerStyle markerStyle(int res, float size) {
		MarkerStyleBuilder builder = new MarkerStyleBuilder();
		builder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), res)));
		builder.setSize(size);
		return builder.buildStyle();
	}

	private void addNoteMarker(Note note) {
		// A note without recordings has null voices.
		boolean voice = note.voices != null;
		Marker marker = new Marker(proj.fromWgs84(new MapPos(note.longti, note.lati)),
				markerStyle(voice ? R.drawable.note_with_voice : R.drawable.note_with_text, 36f));
		marker.setMetaDataElement("properties", voice ? "note_w_voice" : "note");
		marker.setMetaDataElement("id", Long.toString(note.id));
		dataSource.add(marker);
		noteMarkers.put(note.id, marker);
	}

	public void mapNewNote(double longitude, double latitude) {
		Intent intent = new Intent(this, NoteActivity.class);
		intent.putExtra("mapid", mapid);
		intent.putExtra("longti", longitude);
		intent.putExtra("lati", latitude);
		startActivityForResult(intent, REQ_NEW_NOTE);
	}

	public void mapOneNoteClick(long noteId, LocalVectorDataSource dataSource, BalloonPopup popup) {
		dataSource.remove(popup);
		editNoteId = noteId;
		Intent intent = new Intent(this, NoteActivity.class);
		intent.putExtra("isedit", true);
		intent.putExtra("noteid", noteId);
		startActivityForResult(intent, REQ_EDIT_NOTE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;
		// A deleted note loses its marker; a saved edit gets a new one, since its recordings may
		// have changed.
		if (requestCode == REQ_EDIT_NOTE)
			dataSource.remove(noteMarkers.remove(editNoteId));
		if (data.getBooleanExtra("addedNote", false)) {
			// NoteActivity answers with the newest note's id, which is the opened one only for a
			// new note.
			long id = requestCode == REQ_EDIT_NOTE ? editNoteId : Long.parseLong(data.getStringExtra("noteId"));
			addNoteMarker(Note.getOneNote(id));
		}
		mapView.invalidate();
	}

	public void onEventMainThread(EvtLocationChanged e) {
		lastLocation = e.location;
		MapPos pos = proj.fromWgs84(new MapPos(lastLocation.getLongitude(), lastLocation.getLatitude()));
		if (gpsMarker == null) {
			gpsMarker = new Marker(pos, markerStyle(R.drawable.gps_circle_marker, 20f));
			dataSource.add(gpsMarker);
		} else {
			gpsMarker.setPos(pos);
		}
		if (gpsView.getState() == GPSView.GPS_STATE_ON)
			gpsView.setState(GPSView.GPS_STATE_FIX);
		// Once fixed the map follows the position, and in the turn state the heading too.
		if (gpsView.getState() != GPSView.GPS_STATE_OFF)
			mapView.setFocusPos(pos, 0.5f);
		if (gpsView.getState() == GPSView.GPS_STATE_TURN)
			mapView.setMapRotation(lastLocation.getBearing(), 0.5f);
		mapView.invalidate();
	}

	private void requestPos() {
		AlarmService.startService(this, AlarmService.ACTION_REQUREST_POS, null);
	}

	// Off: turning on asks for a fix.
	@Override
	public Boolean onGpsState1() {
		requestPos();
		return true;
	}

	// On: the button moves on when the fix arrives.
	@Override
	public Boolean onGpsState2() {
		return false;
	}

	// Fixed: the map turns with the heading.
	@Override
	public Boolean onGpsState3() {
		mapView.setMapRotation(lastLocation.getBearing(), 0.5f);
		return true;
	}

	// Turning: back to north up, waiting for a new fix.
	@Override
	public Boolean onGpsState4() {
		mapView.setMapRotation(0, 0.5f);
		requestPos();
		return true;
	}
}
