/*
 * Covers the spot album, the spot page with its voice guide and swipes, the picture pager and the
 * zoomable image screen, all on the unpacked sample map. A plain Activity acts as host: each
 * startActivity helper records an intent on it, and open takes the next recorded intent, checks
 * its target class and builds that activity. setUp registers a one-second clip for spot1's voice
 * so that ShadowMediaPlayer can play it. pictureWidth polls because the image loader delivers
 * pictures off the main looper.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.img.TouchImageView;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SpotScreensTest {

	private Activity host;
	private String mapDir;

	@Before
	public void setUp() throws Exception {
		TestSupport.newInstall();
		TestSupport.unpackSampleMap();
		// This is the directory where the sample map was unpacked; tests build file paths and URIs
		// from it.
		mapDir = StorageUtils.getMapPath() + "/" + TestSupport.SAMPLE_MAP;
		// The voice guide of spot1 lasts one second.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + mapDir + "/spot1/voice.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The host is never shown. It only collects the intents that the helpers start.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Activity open(Class<? extends Activity> cls) {
		// The oldest unread started intent is taken; a test sets host to another activity when
		// that activity starts the next screen.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		idle(0);
		return a;
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The drag runs at y = 50: down, one move halfway, then up 100 ms later. For 250 to 50
		// that is a 200 px leftward drag in two 100 px steps.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
		idle(0);
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		// Waiting one second lets any delayed tap handling run before the caller checks.
		idle(1000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the image loader to show a picture in v and returns its width. */
	private static int pictureWidth(ImageView v) throws Exception {
		// The loop makes up to 100 tries with a 20 ms sleep each, about two seconds, and idles the
		// looper so the loader's posted result can show. If nothing arrives, the cast below fails
		// on a null drawable.
		for (int n = 0; n < 100 && v.getDrawable() == null; n++) {
			Thread.sleep(20);
			idle(0);
		}
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	private static int speakerIcon(Activity a) {
		// The resource id the drawable was made from tells which speaker icon is shown.
		return shadowOf(((ImageView) a.findViewById(R.id.spot_t_speaker)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void albumListsSpotsWithCoversAndItsFilterKeepsTheMatchingOnes() throws Exception {
		SpotAlbumActivity.startActivity(host, TestSupport.SAMPLE_MAP);
		Activity album = open(SpotAlbumActivity.class);
		GridView grid = (GridView) album.findViewById(android.R.id.list);
		// The sample map has four spots.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("卢浮宫", ((TextView) grid.getChildAt(0).findViewById(R.id.spot_title)).getText().toString());
		assertEquals(160, pictureWidth((ImageView) grid.getChildAt(0).findViewById(R.id.spot_i)));

		// The right top-bar button opens the menu, and menu_right filters the grid down to one
		// spot.
		album.findViewById(R.id.topbar_right).performClick();
		album.findViewById(R.id.menu_right).performClick();
		idle(0);
		assertEquals(1, grid.getAdapter().getCount());
		// The single remaining item opens spot4.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent spot = shadowOf(album).getNextStartedActivity();
		assertEquals("spot4", spot.getStringExtra(SpotShowActivity.SPOT_ID));
	}

	@Test
	public void spotPageShowsItsPicturePlaysItsVoiceAndASwipeMovesToItsNeighbour() throws Exception {
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot1");
		Activity page = open(SpotShowActivity.class);
		assertEquals("卢浮宫 Musée du Louvre", text(page, R.id.spot_title));
		assertEquals(160, pictureWidth((ImageView) page.findViewById(R.id.img)));
		// The voice starts on its own when the page opens: the toast shows and the icon switches
		// to pause.
		assertEquals("Play mp3", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.a_icon_speech_pause, speakerIcon(page));

		// 1500 ms passes the end of the one-second clip, so the icon returns to speak.
		idle(1500);
		assertEquals(R.drawable.a_icon_speak, speakerIcon(page));
		View scroll = page.findViewById(R.id.spot_text_scroll);
		// A leftward swipe moves to the next spot; a rightward one moves back.
		swipe(scroll, 250, 50);
		assertEquals("巴黎圣母院 Cathédrale Notre-Dame de Paris", text(page, R.id.spot_title));
		// The neighbour page hides the speaker.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.spot_t_speaker).getVisibility());
		swipe(scroll, 50, 250);
		assertEquals("卢浮宫 Musée du Louvre", text(page, R.id.spot_title));
	}

	@Test
	public void aPausedVoiceKeepsThePageAndResumes() {
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot1");
		Activity page = open(SpotShowActivity.class);
		// This tap pauses the playing clip.
		page.findViewById(R.id.spot_t_speaker).performClick();
		// While the voice is paused, the swipe leaves the page where it is.
		swipe(page.findViewById(R.id.spot_text_scroll), 250, 50);
		assertEquals("卢浮宫 Musée du Louvre", text(page, R.id.spot_title));
		// The second tap resumes: no second clip is started.
		page.findViewById(R.id.spot_t_speaker).performClick();
		// Still only one toast, so the tap resumed the clip and did not start a new one.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(R.drawable.a_icon_speech_pause, speakerIcon(page));
	}

	@Test
	public void aTapOnThePictureOpensThePagerOfTheSpotsPictures() throws Exception {
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot2");
		Activity page = open(SpotShowActivity.class);
		host = page; // the pager is started by the page
		tap(page.findViewById(R.id.pic_preview));
		Activity pager = open(ImageShow2Activity.class);
		ViewGroup dots = (ViewGroup) pager.findViewById(R.id.viewGroup);
		// One dot for each picture, so spot2 has two.
		assertEquals(2, dots.getChildCount());
		ViewPager vp = (ViewPager) pager.findViewById(R.id.viewPager);
		// Back from the first picture is the last one.
		vp.setCurrentItem(vp.getCurrentItem() - 1);
		idle(1000);
		// The focused indicator on dot 1 shows that the pager wrapped to the last picture.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// Child 0 of the pager holds a 96 px wide picture.
		assertEquals(96, pictureWidth((ImageView) vp.getChildAt(0)));
	}

	@Test
	public void aSpotWithoutPicturesOpensNoPagerAndThePagerShowsNone() {
		// spot2's image list is emptied before any screen reads it.
		MyMap.getMyMapExt(TestSupport.SAMPLE_MAP).findSpot("spot2").getImages().clear();
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot2");
		Activity page = open(SpotShowActivity.class);
		tap(page.findViewById(R.id.pic_preview));
		// With no pictures, tapping the preview starts nothing.
		assertNull(shadowOf(page).getNextStartedActivity());

		// The pager started directly still opens, with no pages.
		ImageShow2Activity.startActivity(host, TestSupport.SAMPLE_MAP, "spot2");
		Activity pager = open(ImageShow2Activity.class);
		assertEquals(0, ((ViewPager) pager.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void aVoiceThePlayerCannotReadLeavesTheSpeakerReady() throws Exception {
		// An empty voice file with no registered MediaInfo cannot be played, so the speaker stays
		// visible with the speak icon.
		new File(mapDir + "/spot2/voice.mp3").createNewFile();
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot2");
		Activity page = open(SpotShowActivity.class);
		assertEquals(View.VISIBLE, page.findViewById(R.id.spot_t_speaker).getVisibility());
		assertEquals(R.drawable.a_icon_speak, speakerIcon(page));
	}

	@Test
	public void aNewIntentForAnUnknownMapClosesThePage() {
		SpotShowActivity.startActivity(host, TestSupport.SAMPLE_MAP, "spot1");
		ActivityController<SpotShowActivity> c = Robolectric.buildActivity(SpotShowActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		// "rome" is not an unpacked map, so the new intent closes the page.
		c.newIntent(new Intent().putExtra(SpotShowActivity.MY_MAP_ID, "rome").putExtra(SpotShowActivity.SPOT_ID, "spot1"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void imageShowShowsThePictureThatFingersMoveAndZoom() {
		Intent i = new Intent(host, ImageShowActivity.class).putExtra("imagepath", "file://" + mapDir + "/spot1/1.png");
		ImageShowActivity a = Robolectric.buildActivity(ImageShowActivity.class, i).setup().get();
		TouchImageView img = (TouchImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The picture loads straight into the view; it is 96 px wide.
		assertEquals(96, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// One finger moves the picture by (20, 40), then two fingers 100 px apart spread to 200 px
		// around (150, 100); the finger left down after that moves nothing.
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 50, 0));
		// That drag moves the picture by (30 - 10, 50 - 10) = (20, 40).
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 50, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Pointer index 1 is shifted into the action bits. The fingers start at x 100 and 200,
		// which puts the pivot at (150, 100).
		img.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200));
		// The gap grows from 100 to 200 px, so the scale doubles about the pivot.
		img.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 300));
		img.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
		// Scaling by 2 about (150, 100) turns translation (20, 40) into (150 + 2*(20 - 150), 100 +
		// 2*(40 - 100)) = (-110, -20).
		assertEquals(2 * 20 - 150f, m[Matrix.MTRANS_X], 0.001f);
		assertEquals(2 * 40 - 100f, m[Matrix.MTRANS_Y], 0.001f);
	}

	/** Two fingers: the first at (100, 100), the second at (x, 100). */
	private static MotionEvent fingers(long t, int action, float x) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 and 1 match the pointer index encoded in the actions.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? 100 : x;
			coords[i].y = 100;
		}
		// Two pointers, no meta or button state, x and y precision 1, and zero for device id, edge
		// flags, source and flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
