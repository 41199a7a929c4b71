/*
 * Serves map tiles from an encrypted SQLite database. loadTile looks up the tile_data blob for a
 * tile's zoom, column and flipped row. It copies the blob's bytes one by one into an
 * UnsignedCharVector and wraps that vector in TileData.
 */
package com.renvinor.app;

import android.database.Cursor;

import com.renvinor.core.MapTile;
import com.renvinor.core.TileData;
import com.renvinor.datasources.TileDataSource;
import com.renvinor.wrappedcommons.UnsignedCharVector;

import net.sqlcipher.database.SQLiteDatabase;

public class MyTileDataSource extends TileDataSource {

	private SQLiteDatabase db;
	public MyTileDataSource(int minZoom, int maxZoom, String dbPath) {
		super(minZoom, maxZoom);
		// The database is opened, or created, once here with a fixed passphrase and kept for every
		// later query.
		db =SQLiteDatabase.openOrCreateDatabase(dbPath, "YOUR_DATABASE_PASSWORD", null);
	}

	@Override
	public TileData loadTile(MapTile mapTile) {
			
		byte[] data = queryByMapTile(mapTile);

		UnsignedCharVector vData = new UnsignedCharVector();
		TileData tileData = null;
		// A missing tile or a failed query gives null data, so loadTile returns null rather than
		// an empty TileData.
		if (data != null) {
			for (int i = 0 ; i < data.length; i++)
				vData.add(data[i]);

			vData.size();
			tileData = new TileData(vData);
		}
		return tileData;

	}
	/**
	 * 查询瓦片数据
	 */
	private byte[] queryByMapTile(MapTile mapTile) {
		byte[] result = null;
		// Stored rows count from the bottom, so the tile's y is flipped: at zoom 3 there are 8
		// rows, and y = 2 maps to row 8 - 1 - 2 = 5.
		long row = (1 << mapTile.getZoom()) - 1 - mapTile.getY();
		String queryStr = "SELECT `tile_data` FROM `tiles` WHERE `zoom_level` = "
				+ mapTile.getZoom()
				+ " and `tile_column` = "
				+ mapTile.getX()
				+ " AND `tile_row` = " + row;

		Cursor cursor = null;
		try {
			// Only the first matching row is read. Any exception leaves result null, and the
			// finally block closes the cursor either way.
			cursor = db.rawQuery(queryStr, null);
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getBlob(0);
			}
		} catch (Exception e) {			
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return result;
	}
}
