/*
 * Tests the note editor: refusing an empty note, recording with RecordButton, the playback
 * animation, dragging text without scrolling the page, and editing a saved note. open builds
 * NoteActivity from the given extras and idles the looper once. openNew passes a map id and
 * coordinates; openSaved stores the note first, then passes isedit and its id. record stands in
 * for the phone's recorder by writing 500 zero bytes to the button's private mSavePath between
 * press and release.
 */
package com.brimevex.alh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimevex.alh.R;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.Note;
import com.brimevex.alh.note.RecordButton;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	private static NoteActivity open(Intent extras) {
		// The component is set to NoteActivity and the caller's extras are copied in.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class).putExtras(extras);
		NoteActivity a = Robolectric.buildActivity(NoteActivity.class, i).setup().get();
		// idle(0) runs the messages posted during setup.
		idle(0);
		return a;
	}

	private static NoteActivity openNew() {
		return open(new Intent().putExtra("mapid", TestSupport.SAMPLE_MAP).putExtra("longti", 2.33).putExtra("lati", 48.86));
	}

	private static NoteActivity openSaved(Note n) {
		// The note must be stored first so that noteid names a real record; addOne's id is read
		// right after.
		Note.addOne(n);
		return open(new Intent().putExtra("isedit", true).putExtra("noteid", n.id));
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Holds the voice button for ms and releases it at x; the recorder of a phone writes the file.
	 */
	private static String record(Activity a, int ms, float x) throws Exception {
		RecordButton rec = (RecordButton) a.findViewById(R.id.note_add_voice);
		long t = SystemClock.uptimeMillis();
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The path is read after ACTION_DOWN, once the press has started a recording.
		String path = ReflectionHelpers.getField(rec, "mSavePath");
		FileOutputStream out = new FileOutputStream(path);
		// These 500 bytes are what the saved clip reports as its size.
		out.write(new byte[500]);
		out.close();
		// The event time sets the hold length, and x decides whether the release lands on the
		// button.
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, 5, 0));
		idle(200);
		return path;
	}

	private static ListView voices(Activity a) {
		return (ListView) a.findViewById(R.id.note_voicelist);
	}

	private static void confirm(String content) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) d.findViewById(R.id.confirm_dialog_content)).getText().toString());
		d.findViewById(R.id.confirm_dialog_success).performClick();
		idle(0);
	}

	@Test
	public void anEmptyNoteIsRefusedButARecordingAloneIsSavedAndPlays() throws Exception {
		NoteActivity a = openNew();
		a.findViewById(R.id.note_save).performClick();
		// Saving with no text and no recording shows this dialog and keeps the screen open.
		confirm("不能保存空白随手记");
		assertFalse(a.isFinishing());
		assertTrue(Note.getAllNote(TestSupport.SAMPLE_MAP).isEmpty());

		// A 3200 ms hold is stored as 3 whole seconds and shown as "3'".
		String path = record(a, 3200, 5);
		assertEquals(1, voices(a).getAdapter().getCount());
		assertEquals("3'", ((TextView) voices(a).getChildAt(0).findViewById(R.id.note_desc)).getText().toString());
		// A 3000 ms clip with no preparation delay lets the player start at once and end inside
		// the 3500 ms idle below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		voices(a).getChildAt(0).performClick();
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) voices(a).getChildAt(0).findViewById(R.id.note_play)).getDrawable();
		assertTrue(anim.isRunning());
		// 3500 ms passes the end of the 3000 ms clip, so the animation must have stopped.
		idle(3500);
		assertFalse(anim.isRunning());

		a.findViewById(R.id.note_save).performClick();
		List<Note.AvFileInfo> kept = Note.AvFileInfo.toList(Note.getAllNote(TestSupport.SAMPLE_MAP).get(0).voices);
		assertEquals(1, kept.size());
		assertEquals(3, kept.get(0).getRecordTime());
		assertEquals(500, kept.get(0).getSize());
		// Once saved, the clip is no longer a temporary file and keeps the name it was recorded
		// under.
		assertFalse(kept.get(0).isTmpFile());
		assertEquals(new File(path).getName(), kept.get(0).getFilename());
		assertTrue(new File(path).exists());
	}

	@Test
	public void aShortPressOrAReleaseOffTheButtonRecordsNothing() throws Exception {
		NoteActivity a = openNew();
		// A 500 ms press is too short, and a release at x = -50 lies off the button; in both cases
		// the file is removed and no row is added.
		assertFalse(new File(record(a, 500, 5)).exists());
		assertFalse(new File(record(a, 3000, -50)).exists());
		assertEquals(0, voices(a).getAdapter().getCount());

		// A recording whose file the player refuses.
		record(a, 2000, 5);
		// No MediaInfo is registered for this path, so playback fails and the error toast shows.
		voices(a).getChildAt(0).performClick();
		assertEquals("播放异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void draggingTheTextDoesNotScrollThePage() {
		NoteActivity a = openNew();
		ScrollView page = (ScrollView) a.findViewById(R.id.note_views);
		// Starting 100 px below the top of sv_feedback puts the drag over the text area.
		float y = a.findViewById(R.id.sv_feedback).getTop() + 100;
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Ten moves of 20 px each drag the finger 200 px upward in total.
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y - i * 20, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y - 200, 0));
		// The page's scroll offset stays at 0 throughout the drag.
		assertEquals(0, page.getScrollY());
	}

	@Test
	public void anOpenedNoteTurnsEditableAndSavesItsChange() throws Exception {
		File clip = new File(StorageUtils.getNotePath(), "1.amr");
		clip.createNewFile();
		Note n = new Note();
		n.mapid = TestSupport.SAMPLE_MAP;
		n.noteText = "旧";
		// One stored clip gives the voice list one row with a delete button.
		n.voices = "[{\"filename\":\"1.amr\",\"recordTime\":2}]";
		NoteActivity a = openSaved(n);
		EditText text = (EditText) a.findViewById(R.id.note_text);
		// A saved note opens read-only, with text and recording disabled.
		assertFalse(text.isEnabled());
		assertFalse(a.findViewById(R.id.note_add_voice).isEnabled());

		// The first press of save switches to edit mode and does not save.
		a.findViewById(R.id.note_save).performClick();
		idle(0);
		assertTrue(text.isEnabled());
		text.setText("新");
		voices(a).getChildAt(0).findViewById(R.id.note_delone).performClick();
		confirm("确定删除此录音？");
		// This second press of save stores the changes and closes the screen.
		a.findViewById(R.id.note_save).performClick();

		Note saved = Note.getOneNote(n.id);
		assertEquals("新", saved.noteText);
		// Deleting the only clip leaves voices null and removes the file.
		assertNull(saved.voices);
		assertFalse(clip.exists());
		assertTrue(a.isFinishing());
	}
}
