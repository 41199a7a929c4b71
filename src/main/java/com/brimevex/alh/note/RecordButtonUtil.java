package com.brimevex.alh.note;

import android.media.MediaPlayer;

/**
 * Plays one recording at a time and tells its listener when playing starts and stops.
 */
public class RecordButtonUtil {

	public interface OnPlayListener {
		void starPlay();

		void stopPlay();
	}

	private OnPlayListener mListener;
	private MediaPlayer mPlayer;

	public void setListener(OnPlayListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false when the file cannot be played.
	 */
	public boolean startPlay(String path) {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (Exception e) {
			mPlayer.release();
			mPlayer = null;
			return false;
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mPlayer.start();
		mListener.starPlay();
		return true;
	}

	public void stopPlay() {
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		mListener.stopPlay();
	}

	public boolean ismIsPlaying() {
		return mPlayer != null;
	}
}
