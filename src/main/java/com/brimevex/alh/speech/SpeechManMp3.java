package com.brimevex.alh.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.brimevex.alh.entity.MyMapExt;

/**
 * Plays a spot's speech file when it has one. Everything else goes to the wrapped SpeechMan.
 */
public class SpeechManMp3 extends SpeechMan {
    private MediaPlayer mediaPlayer;
    SpeechMan mSpeechManBase;
    OnPlayCompleteListener mOnPlayCompleteListener;
    boolean isPaused = false;
    private Context mContext;

    /**
     * base receives init and every call made while no player exists.
     */
    public SpeechManMp3(SpeechMan base){
        mSpeechManBase = base;
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mSpeechManBase.init(context);
    }

    /**
     * Releases the player, if any, and destroys the base, which may be speaking text.
     */
    @Override
    public void destroy() {
        if( mediaPlayer != null){
            mediaPlayer.release();
        }
        mSpeechManBase.destroy();
    }

    @Override
    public void startSpeaking(MyMapExt.beauty_spots spot) {
        String tts_file = spot.getSpeechFile();
        // A spot without a speech file, or with one the player cannot read, falls back to text
        // speech through the base.
        if (tts_file == null) {
            startSpeaking(spot.tts);
        }else {
            // release the previous player so two clips never play at once
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // tts_file is used as an absolute path behind the file scheme.
            Uri uri= Uri.parse("file://" + tts_file);
            mediaPlayer = MediaPlayer.create(mContext, uri);
            if (mediaPlayer == null) {
                startSpeaking(spot.tts);
                return;
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mOnPlayCompleteListener != null){
                        mOnPlayCompleteListener.onPlayComplete();
                    }
                }
            });

            mediaPlayer.start();
            Toast.makeText( mContext, "Play mp3", Toast.LENGTH_SHORT).show();
            // A new clip always starts unpaused.
            isPaused = false;
        }
    }

    @Override
    public void setOnPlayCompleteListener(OnPlayCompleteListener listener){
        mOnPlayCompleteListener = listener;
    }

    /**
     * Text speech lets go of any earlier clip, so that the controls go to the base while it speaks.
     */
    @Override
    public void startSpeaking(String text) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mSpeechManBase.startSpeaking(text);
    }

    /**
     * Routing depends only on whether a player exists: the clip's while one plays or is paused,
     * the base's after text speech or before any clip.
     */
    @Override
    public boolean isSpeaking() {
        return mediaPlayer != null?mediaPlayer.isPlaying() || isPaused:mSpeechManBase.isSpeaking();
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer != null?isPaused:mSpeechManBase.isPaused();
    }

    @Override
    public void pauseSpeaking() {
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            isPaused = true;
        }else {
            mSpeechManBase.pauseSpeaking();
        }
    }

    @Override
    public void resumeSpeaking() {
        if(mediaPlayer != null){
            mediaPlayer.start();
            isPaused = false;
        }else{
            mSpeechManBase.resumeSpeaking();
        }
    }

    @Override
    public void stopSpeaking() {
        if(mediaPlayer != null){
            mediaPlayer.stop();
            isPaused = false;
        }else {
            mSpeechManBase.stopSpeaking();
        }
    }
}
