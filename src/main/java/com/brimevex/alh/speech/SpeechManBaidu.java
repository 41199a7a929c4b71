/*
 * Speaks text through a speech synthesizer library and keeps its own speaking and paused flags
 * beside it. init must run before the speak, pause, resume and stop methods, which all use mTts.
 * Each startSpeaking reapplies the synthesis parameters before the request and sets the flags only
 * when speak returns 0. The listener clears isSpeaking when speech finishes or is cancelled and
 * reports start, pause and resume as toasts. isSpeaking and isPaused return the flags and never
 * query the synthesizer.
 */
package com.brimevex.alh.speech;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.brimevex.alh.entity.MyMapExt;

public class SpeechManBaidu extends SpeechMan {
	protected static final String TAG = "SpeechManBaidu";
    private Toast mToast;
    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";
    private int mPercentForBuffering = 0;
    private int mPercentForPlaying = 0;
    boolean isSpeaking = false;
    boolean isPaused = false;


    @Override
    public void init(Context context){
        // One toast is reused for every tip, so a new message replaces the text of the one showing
        // instead of queueing another.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        mTts = new SpeechSynthesizer(context, "holder", mTtsListener);
	    mTts.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
	    // Output goes to the music stream, so the device's media volume controls it.
	    mTts.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void destroy(){
       // Destroying only cancels current speech and clears both flags through stopSpeaking.
       stopSpeaking();
    }

    @Override
    public void setOnPlayCompleteListener(OnPlayCompleteListener listener){
    }

    @Override
    public void startSpeaking(MyMapExt.beauty_spots spot) {
        // A spot is spoken by its tts text, so a spot with empty text is skipped by the string
        // overload.
        startSpeaking(spot.tts);
    }

    @Override
    public void startSpeaking(String text) {
        // Null or empty text does nothing: no request is sent and both flags keep their previous
        // values.
        if(!TextUtils.isEmpty(text)) {
            // 设置参数
            setParam();
            int code = mTts.speak(text);
            // A non-zero code means the request failed; it is shown in a toast and the flags are
            // not touched, so an earlier speaking state stays as it was.
            if (code != 0) {
                showTip("语音合成失败,错误码: " + code);
            } else {
                // A new utterance always starts unpaused, so a pause left over from earlier speech
                // is cleared here.
                isSpeaking = true;
                isPaused = false;
            }
        }
    }

    @Override
    public boolean isSpeaking() {
        return isSpeaking;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void pauseSpeaking() {
        mTts.pause();
        // The flag is set whether or not anything was speaking when pause was called.
        isPaused = true;
    }

    @Override
    public void resumeSpeaking() {
        mTts.resume();
        isPaused = false;
    }

    @Override
    public void stopSpeaking() {
        mTts.cancel();
        isSpeaking = false;
        isPaused = false;
    }

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 合成回调监听。
     */
    private SpeechSynthesizerListener mTtsListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onStartWorking(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onSpeechStart(SpeechSynthesizer synthesizer) {
            showTip("开始播放");
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer synthesizer) {
            showTip("继续播放");
        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer synthesizer,
                int percent) {
            // Latest playback percentage reported by the synthesizer; it is only stored here.
            mPercentForPlaying = percent;
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer synthesizer) {
            showTip("暂停播放");
        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer synthesizer) {
            showTip("播放完成");
            // Finishing clears isSpeaking but leaves isPaused as it was.
            isSpeaking = false;
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data,
                boolean reset) {
        }

        @Override
        public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
        }

        // isSpeaking is cleared here, in onSpeechFinish and in stopSpeaking.
        @Override
        public void onCancel(SpeechSynthesizer synthesizer) {
            isSpeaking = false;
        }

        @Override
        public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int percent) {
            mPercentForBuffering = percent;
        }
    };


    /**
     * 参数设置
     */
    private void setParam(){
        // 设置在线合成发音人
        mTts.setParam("per", "0");

        // 设置合成音量
        mTts.setParam("vol", "5");

        // 设置合成语速
        mTts.setParam("spd", "5");

        // 设置合成语调
        mTts.setParam("pit", "5");

        // 设置音频格式
        mTts.setParam("aue", "1");

        // Every value is passed as a string, and these are applied before every speak call, so a
        // change here takes effect on the next utterance.
        mTts.setParam("rate", "4");
    }
}
