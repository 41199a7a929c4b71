// Stand-in for the Baidu speech SDK: the engine's callbacks.
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {
	void onStartWorking(SpeechSynthesizer synthesizer);

	void onSpeechStart(SpeechSynthesizer synthesizer);

	void onSpeechPause(SpeechSynthesizer synthesizer);

	void onSpeechResume(SpeechSynthesizer synthesizer);

	void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int percent);

	void onBufferProgressChanged(SpeechSynthesizer synthesizer, int percent);

	void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, boolean reset);

	void onSynthesizeFinish(SpeechSynthesizer synthesizer);

	void onSpeechFinish(SpeechSynthesizer synthesizer);

	void onCancel(SpeechSynthesizer synthesizer);

	void onError(SpeechSynthesizer synthesizer, SpeechError error);
}
