// Stand-in for SQLCipher's SQLiteException: thrown when the plain SQLite file can't be opened.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

	public SQLiteException(String error, Throwable cause) {
		super(error, cause);
	}
}
