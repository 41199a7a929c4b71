/*
 * Stores splash screen items received as JSON in an ORMLite table. parseAll turns a JSON array
 * into objects, addOne saves them, and clearAll empties the table. getOne picks a random stored
 * item whose gotpic flag is true and whose time window contains the current time. parse leaves
 * gotpic false, so a row only becomes eligible after it is set to true and saved.
 */
package com.brimevex.alh.entity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimevex.alh.db.DbHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashPush {

	// database part
	@DatabaseField(generatedId = true)
	public long id;

	@DatabaseField
	public String images;

	@DatabaseField
	public String availableTimeWindowStart;

	@DatabaseField
	public String availableTimeWindowEnd;

	@DatabaseField
	public String destUrl;

	@DatabaseField
	public String description;

	@DatabaseField
	public int displayTime;

	@DatabaseField
	public boolean gotpic;
	
	// parse from a json string and return a list
	public static List<SplashPush> parseAll(String jsonArray) {
		List<SplashPush> ret = null;

		try {
			JSONArray ja = new JSONArray(jsonArray);
			int len = ja.length();
			
			ret = new ArrayList<SplashPush>();
			for (int i = 0; i < len; i++) {
				JSONObject jo = ja.getJSONObject(i);
				
				SplashPush sp = parse(jo);
				ret.add(sp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return ret;
	}

	/**
	 * Every key is required, and a missing one throws JSONException. images is read from a nested
	 * object, as in {"images":{"android":"x.png"}}.
	 */
	private static SplashPush parse(JSONObject jo) throws JSONException {
		SplashPush sp = new SplashPush();

		sp.images = jo.getJSONObject("images").getString("android");
		sp.availableTimeWindowStart = jo.getString("availableTimeWindowStart");
		sp.availableTimeWindowEnd = jo.getString("availableTimeWindowEnd");
		sp.destUrl = jo.getString("destUrl");
		sp.description = jo.getString("description");
		sp.displayTime = jo.getInt("displayTime");

		return sp;
	}

	// static convenient function for other part of application
	public static void clearAll() {
		// A delete builder with no where clause removes every row in the table.
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<SplashPush, Long> pushDao = dbh.getSplashPushDao();

			DeleteBuilder<SplashPush, Long> db = pushDao.deleteBuilder();
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of rows changed, or 0 after an SQL error.
	 */
	public static int addOne(SplashPush sp) {
		int ret = 0;

		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<SplashPush, Long> pushDao = dbh.getSplashPushDao();
			Dao.CreateOrUpdateStatus status = pushDao.createOrUpdate(sp);
			ret = status.getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	// picks a random downloaded push whose time window contains the current time
	public static SplashPush getOne() {
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<SplashPush, Long> pushDao = dbh.getSplashPushDao();

			QueryBuilder<SplashPush, Long> qb = pushDao.queryBuilder();
			Where<SplashPush, Long> where = qb.where();
			where.eq("gotpic", true);
			
			List<SplashPush> sps = qb.query();
			if (sps == null) {
				return null;
			}
			
			List<SplashPush> filtered = new ArrayList<SplashPush>();
			long curt = System.currentTimeMillis();
			// Times are parsed with this pattern in the device's default time zone; a row whose
			// times cannot be parsed is printed and skipped.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (SplashPush sp : sps) {
				try {
					long start = sdf.parse(sp.availableTimeWindowStart).getTime();
					long end = sdf.parse(sp.availableTimeWindowEnd).getTime();
					// Both ends of the window are inclusive.
					if (start <= curt && curt <= end) {
						filtered.add(sp);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			int size = filtered.size();
			if (size > 0) {
				// Math.random is in [0,1), so the index stays within 0..size-1; for example, size
				// 3 and 0.9 give index 2.
				int index = (int)(size * Math.random());
				return filtered.get(index);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}
}
