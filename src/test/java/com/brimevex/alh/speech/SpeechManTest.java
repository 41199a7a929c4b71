/*
 * Plays spots through SpeechManMp3 wrapped around the Baidu engine. A spot without tts text plays
 * its voice.mp3 clip, and one with text is spoken by the engine. The test checks three things:
 * after a clip, text takes over so that a pause reaches the engine; a clip started while the
 * engine speaks is silenced together with the engine on destroy; and the engine's finish callback
 * ends its speaking state.
 */
package com.brimevex.alh.speech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechManTest {

	private static MyMapExt.beauty_spots spot(String id, String tts) {
		MyMapExt.beauty_spots s = new MyMapExt.beauty_spots();
		s.parentMapId = TestSupport.SAMPLE_MAP;
		s.id = id;
		s.tts = tts;
		return s;
	}

	@Test
	public void textSpeechTakesTheControlsFromAnEarlierClipAndEndsWithTheEngine() throws Exception {
		TestSupport.newInstall();
		File voice = new File(StorageUtils.getMapPath() + "/" + TestSupport.SAMPLE_MAP + "/spot1/voice.mp3");
		voice.getParentFile().mkdirs();
		voice.createNewFile();
		// Registering a 60000 ms duration for the clip's data source lets ShadowMediaPlayer
		// prepare and play the empty file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SpeechManBaidu engine = new SpeechManBaidu();
		SpeechMan speech = new SpeechManMp3(engine);
		speech.init(RuntimeEnvironment.getApplication());

		speech.startSpeaking(spot("spot1", null));
		speech.startSpeaking(spot("spot2", "Bonjour"));
		speech.pauseSpeaking();
		assertTrue(engine.isPaused());

		// A clip started while the engine speaks: closing the page silences both.
		speech.startSpeaking(spot("spot1", null));
		speech.destroy();
		assertFalse(engine.isSpeaking());

		engine.startSpeaking("Bonjour");
		// The stub engine only reports start, pause, resume and cancel and never finishes by
		// itself, so the finish callback is sent to the engine's listener by hand.
		ReflectionHelpers.<SpeechSynthesizerListener>getField(engine, "mTtsListener").onSpeechFinish(null);
		assertFalse(engine.isSpeaking());
	}
}
