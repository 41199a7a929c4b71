package com.brimevex.alh.note;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RecordButton extends Button {

	public interface OnRecordListener {
		void onStartRecord();

		void onFinishedRecord(String audioPath, int recordTime);

		void onCancleRecord();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRecordListener(OnRecordListener listener) {
	}

	public void setSavePath(String path) {
	}
}
