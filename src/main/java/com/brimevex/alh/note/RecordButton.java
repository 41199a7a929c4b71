package com.brimevex.alh.note;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Records voice while it is held down. Releasing it on the button keeps the recording; a press
 * shorter than MIN_TIME, or releasing the finger off the button, cancels and deletes the file.
 */
public class RecordButton extends Button {

	private static final int MIN_TIME = 1000; // 最短录音时间(毫秒)

	public interface OnRecordListener {
		void onStartRecord();

		void onFinishedRecord(String audioPath, int recordTime);

		void onCancleRecord();
	}

	private OnRecordListener mListener;
	private String mSavePath;
	private MediaRecorder mRecorder;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRecordListener(OnRecordListener listener) {
		mListener = listener;
	}

	/**
	 * The listener calls this from onStartRecord, before the recorder is made.
	 */
	public void setSavePath(String path) {
		mSavePath = path;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button, or one nobody listens to, is only a button.
		if (isEnabled() && mListener != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				if (mRecorder != null) {
					long time = event.getEventTime() - event.getDownTime();
					boolean inside = event.getX() >= 0 && event.getX() < getWidth()
							&& event.getY() >= 0 && event.getY() < getHeight();
					stopRecorder();
					if (time < MIN_TIME || !inside) {
						cancelRecord();
					} else {
						mListener.onFinishedRecord(mSavePath, (int) (time / 1000));
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mRecorder != null) {
					stopRecorder();
					cancelRecord();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void startRecord() {
		mListener.onStartRecord();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// No microphone, or the file cannot be written.
			mRecorder.release();
			mRecorder = null;
			cancelRecord();
		}
	}

	private void stopRecorder() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no sound was recorded yet; the file is then of no use.
		}
		mRecorder.release();
		mRecorder = null;
	}

	private void cancelRecord() {
		new File(mSavePath).delete();
		mListener.onCancleRecord();
	}
}
