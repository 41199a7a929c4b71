/*
 * Loads a downloaded map's SQLite data into memory on demand. getCityInfo and getSpots call
 * decodeMap the first time they are used. decodeMap opens the map's beauty_spots.sqlite through
 * DBInterface, reads one table, and builds row objects whose fields base_sqlite fills by
 * reflection from cursor columns of the same name. Results are cached in mcity_info and mSpots
 * until resetSpots clears both; a failed or empty load leaves the cache null, so the next getter
 * call tries again. Each spot carries parentMapId so it can build file paths under the map's
 * storage directory.
 */
package com.brimevex.alh.entity;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.brimevex.alh.db.map.DBInterface;
import com.brimevex.alh.util.GeoUtil;
import com.brimevex.alh.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyMapExt {

	
	/**
	 * Holds one row of the beauty_spots table; dec matches columns to fields by name, so renaming
	 * a field breaks the link to its column.
	 */
	public static class beauty_spots extends base_sqlite {
		// constructed from db
		
		public String parentMapId;
		
		public String id;
		public String name;
		public String foreign_name;

		public double coordinate_long;
		public double coordinate_lat;
		public String description;
		public int level;
		public String properties;
		public String tranpotition;
		public String memo;
		public String opening_time;
		public String ticket;
		public String images;
		public String notify_coordinates;
		public String list_cover; 
		public String album_cover;
		public String tts;
		
		// split from db
		List<String> mImages;
		
		/**
		 * Java string concatenation turns a null part into the text "null", so a spot without a
		 * foreign name gives "name null".
		 */
		public String getCombinedName() {
			return name + " " + foreign_name;
		}
		
		/**
		 * Splits images on newlines the first time and caches the result. Later changes to images
		 * are not seen, and the caller gets the cached list itself. For example, "a.jpg\nb.jpg"
		 * gives [a.jpg, b.jpg].
		 */
		public List<String> getImages() {
			List<String> ret;
			if (mImages != null) {
				ret = mImages;
			} else {
				ret = new ArrayList<String>();
				String tmp[] = images.split("\\n");
				for (String s : tmp) {
					ret.add(s);
				}
				mImages = ret;
			}
			
			return ret;
		}
		
		// pre-notification coordinate region, one "long,lat" pair per line
		public List<String> getNotifyCoordinates() {
			List<String> ret = new ArrayList<String>();
			
			// The pattern is a character class, so each single \n, \r or | is a separator. A CRLF
			// ending therefore yields an empty entry, which getMinDist skips because it does not
			// split into two parts; String.split drops trailing empty entries.
			String tmp[] = notify_coordinates.split("[\\n|\\r\\n]");
			for (String s : tmp) {
				ret.add(s);
			}
			return ret;
		}
		
		/**
		 * Returns the smallest distance from the given point to any notify coordinate, and also to
		 * the spot's own coordinate, which is always compared last. Parse errors in a coordinate
		 * throw NumberFormatException out of the method.
		 */
		public double getMinDist(double longti, double lati) {
			double minDis = Double.MAX_VALUE;
			List<String> coords = getNotifyCoordinates();
			for (String coord : coords) {
				// Each entry is longitude first, separated by an ASCII comma, a pipe or a
				// full-width comma. For example, "116.39,39.91" gives long 116.39 and lat 39.91,
				// and entries without exactly two parts are skipped.
				String pos[] = coord.split("[,|，]");
				if (pos == null || pos.length != 2) {
					continue;
				}
				double lang = Double.parseDouble(pos[0]);
				double lat = Double.parseDouble(pos[1]);
				
				// GeoUtil takes latitude before longitude for both points, the reverse of the
				// stored order.
				double dist = GeoUtil.getDistanceOfMeter(lati, longti, lat, lang);
				if (dist < minDis) {
					minDis = dist;
				}
			}
			// also include spot's lat and lang
			double dist = GeoUtil.getDistanceOfMeter(lati, longti, coordinate_lat, coordinate_long);
			if (dist < minDis) {
				minDis = dist;
			}
			
			return minDis;
		}
		
		// construct image real path
		public String composeImagePath(String img) {
			// Gives <map path>/<parentMapId>/<img>, so parentMapId must already be set, as
			// decSpotInfo does after dec.
			String path = StorageUtils.getMapPath() + File.separator
					+ parentMapId;
			return path + File.separator + img;
		}
		
		/**
		 * Looks for voice.mp3 in a folder named by the spot id inside the map directory, and
		 * returns null instead of a path when the file is absent.
		 */
		public String getSpeechFile() {
			String path = StorageUtils.getMapPath() + File.separator
					+ parentMapId + File.separator + id + File.separator;
			path += "voice.mp3";
			File sf = new File(path);
			if (!sf.exists()) {
				path = null;
			}
			return path;
		}
		
	}
	
	/**
	 * Holds one row of the city_info table, filled by dec from columns of the same name.
	 */
	public static class city_info extends base_sqlite {
		public String chinese_name;
		public String foreign_name;
		public double boundbox_latitude1;
		public double boundbox_longitude1;
		public double boundbox_latitude2;
		public double boundbox_longitude2;
		public int version;
	}
	
	/**
	 * Holds the reflection loader shared by both row classes.
	 */
	private static class base_sqlite {

		// fills the declared fields from the cursor columns of the same name
		public void dec(Cursor cur) {
			// getClass gives the runtime subclass, and getDeclaredFields lists only that
			// subclass's own fields. Fields with no matching column, such as parentMapId or
			// mImages, keep their defaults.
			Class<? extends base_sqlite> clazz = getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				
				// This is needed so that non-public fields can also be written.
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				
				String name = field.getName();
				int columnIndex = cur
						.getColumnIndex(name);
				if (columnIndex == -1) {
					continue;
				}

				// Only String, int, long and double fields are written; a field of any other type
				// is left untouched.
				Class<?> type = field.getType();
				// A failed set is printed, and the loop goes on with the next field instead of
				// stopping the load.
				try {
					if (type.equals(String.class)) {
						String value = cur
								.getString(columnIndex);
						field.set(this, value);
					} else if (type.equals(int.class)) {
						int value = cur.getInt(columnIndex);
						field.set(this, value);
					} else if (type.equals(long.class)) {
						int value = cur.getInt(columnIndex);
						field.set(this, value);
					} else if (type.equals(double.class)) {
						double value = cur.getDouble(columnIndex);
						field.set(this, value);
					}
					
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static final String TAG = "MyMapExt";
	
	// map id
	public String mapid;
	
	// data
	private city_info mcity_info;
	/**
	 * null means the list has not been loaded, or the last load found nothing or failed.
	 */
	private List<beauty_spots> mSpots;
	
	/**
	 * Only stores the id; no database access happens until a getter is called.
	 */
	public MyMapExt(String mapid) {
		this.mapid = mapid;
	}
	
	/**
	 * An empty mapid gives null without touching storage; otherwise the city info is loaded on
	 * first use.
	 */
	public city_info getCityInfo() {
		city_info ret;
		
		if (TextUtils.isEmpty(mapid)) {
			ret = null;
		}else {
			if (mcity_info == null) {
				decodeMap(0);
			}
			ret = mcity_info;
		}
		
		return ret;
	}
	
	/**
	 * Works like getCityInfo but for the spot list; the returned list is the cached instance.
	 */
	public List<beauty_spots> getSpots () {
		List<beauty_spots> ret;
		
		if (TextUtils.isEmpty(mapid)) {
			ret = null;
		}else {
			if (mSpots == null) {
				decodeMap(1);
			}
			ret = mSpots;
		}
		
		return ret;
	}
	
	/**
	 * Drops both caches so that the next getter reads the database again, for example after the
	 * map files change.
	 */
	public void resetSpots () {
		mSpots = null;
		mcity_info = null;
	}
	
	/**
	 * Checks only that the same beauty_spots.sqlite file that decodeMap opens exists.
	 */
	public static boolean isMapValid (String mid) {
		boolean ret;
		
		String df = StorageUtils.getMapPath() + File.separator + mid;
		File dbFile = new File(df + "/beauty_spots.sqlite");
		ret = dbFile.exists();
		
		return ret;
	}
	
	/**
	 * Builds a path to android-packages.bundle/map.db, a different file from the one decodeMap
	 * reads.
	 */
	public String getMapDbFile() {
		String ret = StorageUtils.getMapPath() + File.separator + mapid 
				+ File.separator + "android-packages.bundle"
				+ File.separator + "map.db";
		return ret;
	}
	
	// type 0 loads the city info, type 1 loads the spot list
	public int decodeMap(int type) {
		// Returns 1 only when the requested table gives no cursor or no rows, and 0 otherwise,
		// including after exceptions, which are only logged. A type other than 0 or 1 just opens
		// and closes the database.
		int ret = 0;

		String dir = StorageUtils.getMapPath() + File.separator + mapid;
		File dbFile = new File(dir + "/beauty_spots.sqlite");
		
		DBInterface dbEncoder = null;
		try {
			dbEncoder = new DBInterface(dbFile.getAbsolutePath(),
					null);

			if (type == 1) {
				ret = decSpotInfo(dbEncoder);
			} else if (type == 0) {
				ret = decCityInfo(dbEncoder);
			}
		} catch (Exception e) {
			Log.e(TAG, "ProcessDBRestore:" + e.getMessage());
		} finally {
			// The database is closed in finally, whether decoding succeeds, returns early or
			// throws.
			if (dbEncoder != null) {
				dbEncoder.close();
			}
		}

		return ret;
	}
	
	/**
	 * Reads every row in cursor order. mSpots is assigned only after the whole list is built, so
	 * an exception part way through leaves the earlier value in place.
	 */
	private int decSpotInfo(DBInterface dbEncoder) {
		Cursor c = null;
		try {
			c = dbEncoder.getCusCursor("beauty_spots");
			if (c == null || c.getCount() == 0) {
				return 1;
			}
			
			c.moveToFirst();
			List<beauty_spots> restoreInfo = new ArrayList<beauty_spots>();
			do {
				beauty_spots bs = new beauty_spots();
				bs.dec(c);
				// dec cannot fill this field, so the owning map id is set after it for
				// composeImagePath and getSpeechFile.
				bs.parentMapId = mapid;
				
				restoreInfo.add(bs);
			} while (c.moveToNext());

			mSpots = restoreInfo;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Only the first row of city_info is used; any further rows are ignored.
	 */
	private int decCityInfo(DBInterface dbEncoder) {
		Cursor c = null;
		try {
			c = dbEncoder.getCusCursor("city_info");
			if (c == null || c.getCount() == 0) {
				return 1;
			}
			
			c.moveToFirst();
			city_info ci = new city_info();
			ci.dec(c);
			mcity_info = ci;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}
	
	/**
	 * Searches the spot list, loading it if needed, and returns null when there is no match or the
	 * list is unavailable.
	 */
	public beauty_spots findSpot(String id) {
		List<beauty_spots> sps = getSpots();
		if (sps != null) {
			Iterator<beauty_spots> iterator = sps.iterator();
			while (iterator.hasNext()) {
				beauty_spots spot = iterator.next();
				if (spot.id.equals(id)) {
					return spot;
				}
			}
		}
	
		return null;
	}
	
	// wraps around the spot list in both directions
	public beauty_spots findNeighbour(beauty_spots cur, int add) {
		List<beauty_spots> sps = getSpots();
		if (sps != null) {
			int size = sps.size();
			if (size > 0) {
				int i = sps.indexOf(cur);
				if (i >= 0) {
					int ci = i + add;
					while (true) {
						if (ci < 0) {
							ci += size;
						} else if (ci < size) {
							break;
						} else {
							ci -= size;
						}
					}
					
					return sps.get(ci);
				} else {
					return sps.get(0);
				}
			}
		}
		
		return null;
	}
}
