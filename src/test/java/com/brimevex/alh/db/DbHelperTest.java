/*
 * Checks the database upgrade from schema version 9. The test writes, by hand, a database file
 * with the old MyMap and MyAlarm tables and one map row, and marks it as version 9. It then lets
 * DbHelper open the file and step it up. Afterwards all four DAO tables must exist and the old row
 * must still be found with its values.
 */
package com.brimevex.alh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.brimevex.alh.TestSupport;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	@Before
	public void setUp() {
		TestSupport.newInstall();
	}

	@Test
	public void stepsVersion9Up() throws Exception {
		// This is the file the helper is expected to open, so the hand-built schema is what the
		// upgrade starts from.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDbPath(), "Ormlite.db"), null);
		db.execSQL("CREATE TABLE MyMap (id INTEGER PRIMARY KEY AUTOINCREMENT, mapid VARCHAR, mapver INTEGER,"
				+ " cityname VARCHAR, redpoint BOOLEAN, downid BIGINT, downfilepath VARCHAR, downurl VARCHAR, status INTEGER)");
		db.execSQL("CREATE TABLE MyAlarm (id INTEGER PRIMARY KEY AUTOINCREMENT, mapid VARCHAR, spotid VARCHAR,"
				+ " distance DOUBLE PRECISION, alarmed INTEGER, lasttime BIGINT)");
		db.execSQL("INSERT INTO MyMap (mapid, mapver, status) VALUES (?, ?, ?)", new Object[] {"paris", 1, 4});
		// A stored version above 0 but below the helper's version makes the first open run
		// onUpgrade rather than onCreate.
		db.setVersion(9);
		// The file is closed here so that the helper's own open is the one that runs the upgrade.
		db.close();

		assertTables();
		// setLasttime is expected to report one row for "paris", which shows the old row kept its
		// mapid through the upgrade.
		assertEquals(1, MyMap.setLasttime("paris", true));
		// Status 4 was written before the upgrade, so existing column values must carry over
		// unchanged.
		assertEquals(4, MyMap.getLast().status);
	}

	/**
	 * The first DAO call opens the database and runs the upgrade; each table check then confirms
	 * that step.
	 */
	private void assertTables() throws Exception {
		DbHelper h = DbHelper.getInstance();
		assertTrue(h.getMyMapDao().isTableExists());
		assertTrue(h.getMyAlarmDao().isTableExists());
		assertTrue(h.getSplashPushDao().isTableExists());
		assertTrue(h.getNoteDao().isTableExists());
	}
}
