// Stand-in for the Baidu speech SDK, an online speech service that is not rebuilt here: it makes
// no sound and only reports the engine's states to its listener.
package com.baidu.speechsynthesizer;

import android.content.Context;

public class SpeechSynthesizer {
	private final SpeechSynthesizerListener mListener;

	public SpeechSynthesizer(Context context, String appId, SpeechSynthesizerListener listener) {
		mListener = listener;
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public void setAudioStreamType(int streamType) {
	}

	public void setParam(String key, String value) {
	}

	/**
	 * Returns 0, the code of a started synthesis.
	 */
	public int speak(String text) {
		mListener.onStartWorking(this);
		mListener.onSpeechStart(this);
		return 0;
	}

	public void pause() {
		mListener.onSpeechPause(this);
	}

	public void resume() {
		mListener.onSpeechResume(this);
	}

	public void cancel() {
		mListener.onCancel(this);
	}
}
