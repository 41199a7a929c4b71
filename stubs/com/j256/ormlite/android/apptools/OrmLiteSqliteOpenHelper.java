// Stand-in for the open helper of ORMLite's SQLCipher flavour: no encryption, the password is
// ignored. The database is a plain SQLite file that ORMLite reaches through ormlite-jdbc and
// sqlite-jdbc; the callbacks also get it opened through the SQLCipher stand-in.
package com.j256.ormlite.android.apptools;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class OrmLiteSqliteOpenHelper {

	private final File file;
	private final int version;
	private SQLiteDatabase database;
	private JdbcConnectionSource connectionSource;

	public OrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
			int databaseVersion, String password) {
		file = context.getDatabasePath(databaseName);
		version = databaseVersion;
	}

	public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

	public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion);

	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Opens the database on first use and steps its stored version (user_version) to this
	 * helper's version. No transaction is held, so the JDBC side can write meanwhile.
	 */
	public synchronized ConnectionSource getConnectionSource() {
		if (connectionSource == null) {
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null, null);
			try {
				connectionSource = new JdbcConnectionSource("jdbc:sqlite:" + file.getPath());
			} catch (SQLException e) {
				database.close();
				throw new IllegalStateException(e);
			}
			int old = database.getVersion();
			if (old == 0) {
				onCreate(database, connectionSource);
			} else if (old < version) {
				onUpgrade(database, connectionSource, old, version);
			} else if (old > version) {
				onDowngrade(database, old, version);
			}
			database.setVersion(version);
		}
		return connectionSource;
	}

	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		return DaoManager.createDao(getConnectionSource(), clazz);
	}

	public synchronized void close() {
		if (connectionSource != null) {
			connectionSource.closeQuietly();
			database.close();
			connectionSource = null;
			database = null;
		}
	}
}
