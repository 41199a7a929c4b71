package com.brimevex.alh.note;

public class RecordButtonUtil {

	public interface OnPlayListener {
		void starPlay();

		void stopPlay();
	}

	public void setListener(OnPlayListener listener) {
	}

	public boolean startPlay(String path) {
		return false;
	}

	public void stopPlay() {
	}

	public boolean ismIsPlaying() {
		return false;
	}
}
