package com.brimevex.alh.activity;

import android.content.Context;
import android.content.Intent;

import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.vectorelements.BalloonPopup;

public class MapShowActivity extends BaseActivity {

	public static void startActivity(Context context, String mapid) {
		context.startActivity(new Intent(context, MapShowActivity.class).putExtra("mapid", mapid));
	}

	public void mapNewNote(double longitude, double latitude) {
	}

	public void mapOneNoteClick(long noteId, LocalVectorDataSource dataSource, BalloonPopup popup) {
	}
}
