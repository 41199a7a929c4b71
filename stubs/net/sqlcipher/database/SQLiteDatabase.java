// Stand-in for SQLCipher's SQLiteDatabase: it cannot encrypt. The key is ignored and plain SQLite
// files are opened through Android's own SQLite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Empty, while SQLCipher's loadLibs loads its native libraries, which must be loaded before
	 * any database is opened.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String key, CursorFactory factory, int flags) {
		try {
			// Ignores the factory, which SQLCipher uses to build cursors.
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String key, CursorFactory factory) {
		return openDatabase(path, key, factory, android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public String getPath() {
		return db.getPath();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public void close() {
		db.close();
	}
}
