/*
 * Owns the app's single encrypted ORM database, which holds tables for maps, alarms, splash pushes
 * and notes, and hands out DAOs for them. getInstance builds the helper lazily after loading the
 * cipher's native libraries, and release closes it so that the next call reopens it. onUpgrade
 * rebuilds every table when coming from version 8 or older and otherwise applies cumulative steps.
 * Any downgrade drops and recreates all tables.
 */
package com.brimevex.alh.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.brimevex.alh.ALHApplication;
import com.brimevex.alh.entity.MyAlarm;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.Note;
import com.brimevex.alh.entity.SplashPush;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DbHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "MainDbHelper";

	private static DbHelper instance = null;

	private static final String DATABASE_NAME = "Ormlite.db";
	public static final int DATABASE_VERSION = 13;

	/**
	 * Loads the native SQLCipher libraries before the first helper is built, since opening the
	 * encrypted database needs them; later calls return the cached helper.
	 */
	public static DbHelper getInstance() {
		if (instance == null) {
			Context context = ALHApplication.getApp().getApplicationContext();

			SQLiteDatabase.loadLibs(context);

			instance = new DbHelper(new DatabaseContext(context));
		}
		return instance;
	}

	/**
	 * Nulling the field lets a later getInstance create a fresh helper instead of returning a
	 * closed one.
	 */
	public static void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, "DB_PASSWORD_PLACEHOLDER");
	}

	/**
	 * All four tables are created inside one try block, so a failure on one table is logged and
	 * the tables after it are skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MyMap.class);
			TableUtils.createTable(connectionSource, MyAlarm.class);
			TableUtils.createTable(connectionSource, SplashPush.class);
			TableUtils.createTable(connectionSource, Note.class);
		} catch (SQLException e) {
			Log.e(DbHelper.class.getName(), "Create db failed", e);
			e.printStackTrace();
		}
	}

	/**
	 * The steps are cumulative: from version 9 all three run (new MyMap columns, SplashPush,
	 * Note), while from 11 or 12 only the Note table is added. Versions 8 and below get a full
	 * drop and rebuild, losing stored rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (oldVersion <= 8) {
			versionChanged(db, connectionSource);
		} else {
			if (oldVersion <= 9) {
				try {
                    db.execSQL("ALTER TABLE MyMap ADD COLUMN lastunzip INTEGER;");
					db.execSQL("ALTER TABLE MyMap ADD COLUMN lastuse INTEGER;");
				} catch (android.database.SQLException e) {
					e.printStackTrace();
				}
			}
			if (oldVersion <= 10) {
				try {
					TableUtils.createTable(connectionSource, SplashPush.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (oldVersion <= 12) {
				try {
					TableUtils.createTable(connectionSource, Note.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void onDowngrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		versionChanged(db, connectionSource);
	}

	/**
	 * Android's downgrade callback passes only the raw database, so this wraps it as a special
	 * connection, letting the ORM calls in the overload above run on that same database. The
	 * connection is cleared afterwards only if it was saved here.
	 */
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		ConnectionSource connectionSource = getConnectionSource();
		DatabaseConnection connection = connectionSource.getSpecialConnection();
		boolean clearSpecial = false;
		if (connection == null) {
			connection = new AndroidDatabaseConnection(database, true);
			try {
				connectionSource.saveSpecialConnection(connection);
				clearSpecial = true;
			} catch (SQLException e) {
				throw new IllegalStateException("Could not save special connection", e);
			}
		}
		try {
			onDowngrade(database, connectionSource, oldVersion, newVersion);
		} finally {
			if (clearSpecial) {
				connectionSource.clearSpecialConnection(connection);
			}
		}
	}

	/**
	 * Drops run with errors ignored, so a missing table does not stop the rebuild through
	 * onCreate.
	 */
	private void versionChanged(SQLiteDatabase db, ConnectionSource connectionSource) {
		dropOneTable(connectionSource, MyMap.class);
		dropOneTable(connectionSource, MyAlarm.class);
		dropOneTable(connectionSource, SplashPush.class);
		dropOneTable(connectionSource, Note.class);
		onCreate(db, connectionSource);
	}

	private void dropOneTable(ConnectionSource connectionSource, Class<?> cls) {
		try {
			TableUtils.dropTable(connectionSource, cls, true);
		} catch (SQLException e) {
			Log.e(DbHelper.class.getName(), "Update db failed", e);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();

	}

	public Dao<MyMap, Long> getMyMapDao() throws SQLException {
		return getDao(MyMap.class);
	}

	public Dao<MyAlarm, Long> getMyAlarmDao() throws SQLException {
		return getDao(MyAlarm.class);
	}

	public Dao<SplashPush, Long> getSplashPushDao() throws SQLException {
		return getDao(SplashPush.class);
	}

	public Dao<Note, Long> getNoteDao() throws SQLException {
		return getDao(Note.class);
	}

}
