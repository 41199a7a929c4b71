/*
 * Implements the speech contract with no effect: every method returns at once, and both state
 * queries return false. Callers therefore see a player that never speaks or pauses.
 * SpeechMan.createInstance returns this class.
 */
package com.brimevex.alh.speech;

import android.content.Context;

import com.brimevex.alh.entity.MyMapExt;

public class SpeechManFolk extends SpeechMan {

    @Override
    public void init(Context context) {
    }

    @Override
    public void setOnPlayCompleteListener(OnPlayCompleteListener listener){
    }

    @Override
    public void startSpeaking(MyMapExt.beauty_spots spot) {
    }

    @Override
    public void startSpeaking(String text) {
    }

    @Override
    public boolean isSpeaking() {
        // Always false, so callers that wait for speech to end carry on at once.
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void pauseSpeaking() {
    }

    @Override
    public void resumeSpeaking() {
    }

    @Override
    public void stopSpeaking() {
    }

    @Override
    public void destroy() {
    }
}
