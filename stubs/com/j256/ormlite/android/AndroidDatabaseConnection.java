// Stand-in for the database connection of ORMLite's SQLCipher flavour: no encryption. It is a
// sqlite-jdbc connection to the plain SQLite file of the given database.
package com.j256.ormlite.android;

import com.j256.ormlite.jdbc.JdbcDatabaseConnection;

import java.sql.Connection;
import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

import org.sqlite.SQLiteConfig;

public class AndroidDatabaseConnection extends JdbcDatabaseConnection {

	public AndroidDatabaseConnection(SQLiteDatabase db, boolean readWrite) {
		super(connect(db.getPath(), readWrite));
	}

	private static Connection connect(String path, boolean readWrite) {
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(!readWrite);
		try {
			return config.createConnection("jdbc:sqlite:" + path);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
