/*
 * Opens a map database for table reads, first as an encrypted SQLCipher database and, if that
 * throws, as a plain Android SQLite file. The useEnc flag records which handle is live, and each
 * later query and close goes to that one handle.
 */
package com.brimevex.alh.db.map;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DBInterface {
	private boolean useEnc = true;
	
	SQLiteDatabase mEncDb;
	android.database.sqlite.SQLiteDatabase m_db;
	
	public DBInterface(String dbname, android.database.sqlite.SQLiteDatabase.CursorFactory cursorFactory){
		if(useEnc){
			try{
				mEncDb = SQLiteDatabase.openDatabase(dbname, "MAP_DB_KEY_PLACEHOLDER", 
						null,
						0);
			}catch(SQLiteException ex){
				useEnc = false;
			}
		}
		
		// Fall back to a plain SQLite database when the encrypted open fails
		if(!useEnc){
			m_db = android.database.sqlite.SQLiteDatabase.openDatabase(dbname, cursorFactory,
					android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY | android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}
	
	public Cursor getCusCursor(String t){
		if(!useEnc){
			// Returns every row and column of table t.
			return m_db.query(t, null, null, null, null, null, null);	
		}else {
			return mEncDb.query(t, null, null, null, null, null, null);	
		}
	}
	
	public void close(){
		if(!useEnc){
			if (m_db != null){
				m_db.close();
			}	
		}else if(mEncDb != null){
			mEncDb.close();
		}
	}
}
