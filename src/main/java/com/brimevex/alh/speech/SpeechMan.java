/*
 * Defines the speech player contract the app talks to. Callers run init with a Context first,
 * start speech from plain text or from a beauty spot, then pause, resume or stop it, and call
 * destroy at the end.
 */
package com.brimevex.alh.speech;

import android.content.Context;

import com.brimevex.alh.entity.MyMapExt;

public abstract class SpeechMan {

    public abstract void init(Context context);

    public abstract void startSpeaking(String text);

    public abstract void startSpeaking(MyMapExt.beauty_spots spot);

    public abstract void setOnPlayCompleteListener(OnPlayCompleteListener listener);

    /**
     * Callback fired when playback of one item ends; each implementation decides whether and when
     * it calls it.
     */
    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    public abstract boolean isSpeaking();

    public abstract boolean isPaused();

    public abstract void pauseSpeaking();

    public abstract void resumeSpeaking();

    public abstract void stopSpeaking();

    public abstract void destroy();


    /**
     * Every instance made here is a SpeechManFolk, so callers get its no-op behavior however this
     * class is otherwise implemented.
     */
    public static SpeechMan createInstance() {
        return new SpeechManFolk();
    }

}
