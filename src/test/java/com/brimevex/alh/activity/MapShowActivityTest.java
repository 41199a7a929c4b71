/*
 * Exercises MapShowActivity on the unpacked sample map: spot markers, the tile drawn at the
 * centre, spot popups, long-press note offers, saving and deleting notes through NoteActivity, and
 * the GPS button. open builds the activity and stores its MapView and base projection in fields,
 * so each test calls it before find, posOf or tapMap. find scans the vector elements of layer 1 by
 * metadata. tapMap turns a map position into screen pixels and taps at that point or above it.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.Note;
import com.brimevex.alh.evt.EvtLocationChanged;
import com.brimevex.alh.util.StorageUtils;
import com.renvinor.app.customviews.GPSView;
import com.renvinor.core.MapPos;
import com.renvinor.core.ScreenPos;
import com.renvinor.layers.VectorLayer;
import com.renvinor.projections.Projection;
import com.renvinor.ui.MapView;
import com.renvinor.vectorelements.VectorElement;
import com.renvinor.wrappedcommons.VectorElementVector;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapShowActivityTest {

	/**
	 * Set by open; the helpers below read these three fields.
	 */
	private MapShowActivity activity;
	private MapView mapView;
	private Projection proj;

	@Before
	public void setUp() throws Exception {
		TestSupport.newInstall();
		TestSupport.unpackSampleMap();
	}

	private void open() {
		activity = Robolectric.buildActivity(MapShowActivity.class,
				new Intent().putExtra("mapid", TestSupport.SAMPLE_MAP)).setup().get();
		mapView = (MapView) activity.findViewById(R.id.map_view);
		proj = mapView.getOptions().getBaseProjection();
		// A width above zero shows that layout ran, which mapToScreen and drawing both need.
		assertTrue(mapView.getWidth() > 0);
	}

	private VectorElement find(String key, String value) {
		// Only layer 1 is searched. The first element whose metadata value matches is returned, or
		// null if none matches.
		VectorElementVector all = ((VectorLayer) mapView.getLayers().get(1)).getDataSource().getAll();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getMetaDataElement(key).equals(value))
				return all.get(i);
		}
		return null;
	}

	private MapPos posOf(VectorElement e) {
		// The tests compare this minimum corner with the position where a point element was
		// placed.
		return e.getBounds().getMin();
	}

	/** Presses for holdMillis, then waits out the double-tap timeout. */
	private void tap(View v, float x, float y, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling between down and up moves the clock forward, so a 700 ms hold counts as a long
		// press while 0 stays a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Taps dy pixels above the position. */
	private void tapMap(MapPos pos, float dy, long holdMillis) {
		ScreenPos p = mapView.mapToScreen(pos);
		// Screen y grows downward, so subtracting dy moves the tap up toward a popup that stands
		// above the marker.
		tap(mapView, p.getX(), p.getY() - dy, holdMillis);
	}

	@Test
	public void openingShowsSpotMarkersAndTiles() {
		open();
		assertEquals("巴黎", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
		// Entries follow spot1 to spot4 in order.
		String[] props = { "人文景观", "人文景观", "人文景观", "餐馆" };
		for (int i = 0; i < 4; i++) {
			VectorElement spot = find("id", "spot" + (i + 1));
			assertEquals("paris", spot.getMetaDataElement("mapid"));
			assertEquals(props[i], spot.getMetaDataElement("properties"));
			// No spot shows a popup when the map opens.
			assertEquals("false", spot.getMetaDataElement("ispop"));
		}
		// fromWgs84 takes longitude as x and latitude as y.
		MapPos louvre = proj.fromWgs84(new MapPos(2.3376, 48.8606));
		assertEquals(louvre.getX(), posOf(find("id", "spot1")).getX(), 1e-6);
		assertEquals(louvre.getY(), posOf(find("id", "spot1")).getY(), 1e-6);

		// The tile under the city's centre (zoom 11, column 1037) is the sample map.db's 1111-byte
		// picture.
		Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing into a plain bitmap canvas lets the shadow canvas record what was drawn,
		// including the tile bitmap.
		mapView.draw(canvas);
		assertTrue(shadowOf(canvas).getDescription().contains("Bitmap for 1111 bytes"));

		// Opening the map records it as the last one used.
		assertEquals("paris", MyMap.getLastUse().mapid);

		// The right top-bar button opens the spot album for this map.
		activity.findViewById(R.id.topbar_right).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpotAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("paris", album.getStringExtra("my_map_id"));
	}

	@Test
	public void tappingSpotShowsPopupThatOpensSpot() {
		open();
		MapPos louvre = posOf(find("id", "spot1"));
		// The first tap on the marker only shows its popup and starts nothing.
		tapMap(louvre, 0, 0);
		VectorElement popup = find("ispop", "true");
		assertEquals("spot1", popup.getMetaDataElement("id"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The popup stands on the 20 dp marker.
		tapMap(louvre, 20, 0);
		// The second tap lands on the popup and opens the spot page.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpotShowActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("spot1", started.getStringExtra(SpotShowActivity.SPOT_ID));
	}

	@Test
	public void longPressOffersNoteAndSavedNoteGetsMarker() {
		open();
		// wgs is kept to compare with the coordinates carried by the intent extras.
		MapPos place = mapView.screenToMap(new ScreenPos(100, 100));
		MapPos wgs = proj.toWgs84(place);
		// A 700 ms hold makes this a long press, which places the note_add offer.
		tapMap(place, 0, 700);
		VectorElement offer = find("properties", "note_add");
		assertNotNull(offer);

		// The offer stands on the 36 dp note marker.
		tapMap(place, 28, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("paris", started.getStringExtra("mapid"));
		assertEquals(wgs.getX(), started.getDoubleExtra("longti", 0), 1e-9);
		assertEquals(wgs.getY(), started.getDoubleExtra("lati", 0), 1e-9);

		// NoteActivity is built from the very intent the map started, and its result is handed
		// back with receiveResult, which calls the map screen's onActivityResult.
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
		((EditText) note.findViewById(R.id.note_text)).setText("mind the queue");
		note.findViewById(R.id.note_save).performClick();
		assertTrue(note.isFinishing());
		Intent data = shadowOf(note).getResultIntent();
		shadowOf(activity).receiveResult(started, shadowOf(note).getResultCode(), data);

		// After a fresh install this is the only note for the map.
		Note saved = Note.getAllNote("paris").get(0);
		assertEquals("mind the queue", saved.noteText);
		assertEquals(Long.toString(saved.id), data.getStringExtra("noteId"));
		assertEquals("paris", data.getStringExtra("mapId"));
		assertEquals(wgs.getX(), data.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(wgs.getY(), data.getDoubleExtra("latitude", 0), 1e-9);
		VectorElement marker = find("properties", "note");
		assertEquals(Long.toString(saved.id), marker.getMetaDataElement("id"));
		assertEquals(place.getX(), posOf(marker).getX(), 1e-6);
	}

	@Test
	public void deletingAnOpenedNoteRemovesItsMarker() throws Exception {
		// The clip file exists so that the test can later check it is deleted along with the note.
		File clip = new File(StorageUtils.getNotePath(), "1.amr");
		clip.createNewFile();
		Note n = new Note();
		n.mapid = "paris";
		n.noteText = "old";
		// The voices list names a clip, so the marker uses the note_w_voice property.
		n.voices = "[{\"filename\":\"1.amr\",\"recordTime\":2}]";
		n.longti = 2.34;
		n.lati = 48.87;
		// The note is added before open, so its marker is there when the map loads; n.id is then
		// read as the stored note's id.
		Note.addOne(n);
		open();
		VectorElement marker = find("properties", "note_w_voice");
		assertEquals(Long.toString(n.id), marker.getMetaDataElement("id"));

		// The first tap shows the note's detail popup; the second, 28 pixels higher, opens the
		// note for editing.
		tapMap(posOf(marker), 0, 0);
		tapMap(posOf(marker), 28, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(started.getBooleanExtra("isedit", false));
		assertEquals(n.id, started.getLongExtra("noteid", 0));

		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
		// On an opened note the right top-bar button deletes it after a confirm dialog.
		note.findViewById(R.id.topbar_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此随手记？", ((TextView) d.findViewById(R.id.confirm_dialog_content)).getText().toString());
		d.findViewById(R.id.confirm_dialog_success).performClick();
		assertNull(Note.getOneNote(n.id));
		assertFalse(clip.exists());
		// The deletedNote flag in the result tells the map screen to drop the marker.
		assertTrue(shadowOf(note).getResultIntent().getBooleanExtra("deletedNote", false));
		shadowOf(activity).receiveResult(started, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		assertNull(find("properties", "note_w_voice"));
		// The detail popup goes with the marker.
		assertNull(find("properties", "note_view_detail"));
	}

	@Test
	public void gpsButtonAsksForFixAndFollowsIt() {
		open();
		GPSView gps = (GPSView) activity.findViewById(R.id.gps_button);
		// Tapping the centre with no hold turns GPS on and asks AlarmService for a position.
		tap(gps, gps.getWidth() / 2f, gps.getHeight() / 2f, 0);
		assertEquals(AlarmService.ACTION_REQUREST_POS, shadowOf(activity).getNextStartedService().getAction());
		assertEquals(GPSView.GPS_STATE_ON, gps.getState());

		Location l = new Location("test");
		l.setLongitude(2.30);
		l.setLatitude(48.86);
		// A location posted on the default EventBus moves the button to FIX, centres the map there
		// and places a position marker.
		EventBus.getDefault().post(new EvtLocationChanged(l));
		MapPos here = proj.fromWgs84(new MapPos(2.30, 48.86));
		assertEquals(GPSView.GPS_STATE_FIX, gps.getState());
		assertEquals(here.getX(), mapView.getFocusPos().getX(), 1e-6);
		// The position's marker is the one element without an id.
		assertEquals(here.getY(), posOf(find("id", "")).getY(), 1e-6);
	}
}
