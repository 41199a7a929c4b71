/*
 * ORMLite entity for one downloaded city map, plus static helpers that query and update the MyMap
 * table through the DbHelper DAO, unzip the downloaded archive and cache one MyMapExt per map. The
 * download path is written by setDownFilePath and status changes are keyed by downid;
 * startUnzipFile then checks free space, extracts into StorageUtils.getMapPath(), deletes the zip
 * and records the result in status. Lookups and updates catch SQLException, print it, and return
 * null or 0. Two static maps, guarded by synchronizing on themselves, track running unzip threads
 * and MyMapExt objects by mapid.
 */
package com.brimevex.alh.entity;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimevex.alh.db.DbHelper;
import com.brimevex.alh.download.Downloader;
import com.brimevex.alh.evt.EvtRedPointChanged;
import com.brimevex.alh.map.MapData;
import com.brimevex.alh.util.StorageUtils;
import com.brimevex.alh.zip.CompressUtil;

import de.greenrobot.event.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.exception.ZipException;

/**
 * Each public field annotated with DatabaseField is a column; the string column names used in the
 * query builders below must match these field names.
 */
public class MyMap {

	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField
	public String mapid;
	@DatabaseField
	public int mapver;
	@DatabaseField
	public String cityname;
	/**
	 * Epoch milliseconds written by setLasttime; 0 means never set, which getLastUse and
	 * getLastUnzip treat as no result.
	 */
	@DatabaseField
	public long lastuse;
	@DatabaseField
	public long lastunzip;
	/**
	 * Rows with this flag true are counted by computNewMyMapCount.
	 */
	@DatabaseField
	public boolean redpoint;

	/**
	 * Download id used as the key for setStatus, setDownFilePath and findMyMapByDownId.
	 */
	@DatabaseField
	public long downid;
	@DatabaseField
	public String downfilepath;
	@DatabaseField
	public String downurl;
	/**
	 * Holds one of the MAP_STATUS_* values; the unzip thread sets UNZIPED, DOWNLOADED or
	 * ERROR_INSF.
	 */
	@DatabaseField
	public int status;

	public static final int MAP_STATUS_NONE = 0;
	public static final int MAP_STATUS_DOWNLOADING = 1;
	public static final int MAP_STATUS_DOWNLOADED = 2;
	public static final int MAP_STATUS_UNZIPING = 3;
	public static final int MAP_STATUS_UNZIPED = 4;
	/**
	 * Set when the archive's reported size is larger than the free space at the storage base path.
	 */
	public static final int MAP_STATUS_ERROR_INSF = 100;

	private static final String TAG = "MyMap";

	// 解压文件
	public static interface UnzipCb {
		/**
		 * Called once on the unzip worker thread, not the caller's thread, with true only when
		 * extraction succeeded.
		 */
		void onRes(boolean ok);
	}

	/**
	 * Maps mapid to its unzip thread; an entry exists from startUnzipFile until the end of that
	 * thread's run.
	 */
	private static HashMap<String, Thread> unZipTrds = new HashMap<String, Thread>();

	public static List<MyMap> getAllMyMap() {
		DbHelper helper = DbHelper.getInstance();
		List<MyMap> ret = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			QueryBuilder<MyMap, Long> qb = dao.queryBuilder();
			// Descending id gives the most recently inserted rows first; the result is null if the
			// query fails.
			qb.orderBy("id", false);
			ret = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static void cleanAll() {
		DbHelper helper = DbHelper.getInstance();
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			DeleteBuilder<MyMap, Long> db = dao.deleteBuilder();
			// A DeleteBuilder with no where clause removes every row in the table.
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public static MyMap findMyMapByDownId(long id) {
		DbHelper helper = DbHelper.getInstance();
		MyMap ret = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			Map<String, Object> fd = new HashMap<String, Object>();
			fd.put("downid", id);
			List<MyMap> ll = dao.queryForFieldValues(fd);
			// Only the first match is returned when several rows share this downid.
			if (ll != null && ll.size() != 0) {
				ret = ll.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static MyMap findMyMap(String mapid) {
		DbHelper helper = DbHelper.getInstance();
		MyMap ret = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			Map<String, Object> fd = new HashMap<String, Object>();
			fd.put("mapid", mapid);
			List<MyMap> ll = dao.queryForFieldValues(fd);
			if (ll != null && ll.size() != 0) {
				ret = ll.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static MyMap findMyMap(String mapid, int ver) {
		DbHelper helper = DbHelper.getInstance();
		MyMap ret = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			Map<String, Object> fd = new HashMap<String, Object>();
			fd.put("mapid", mapid);
			// A negative version means match any version of the mapid.
			if (ver >= 0)
				fd.put("mapver", ver);
			List<MyMap> ll = dao.queryForFieldValues(fd);
			if (ll != null && ll.size() != 0) {
				ret = ll.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static long addOrUpdateMap(MyMap m) {
		DbHelper helper = DbHelper.getInstance();
		long ret = 0;

		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			// Reusing the existing row's id makes createOrUpdate update that row instead of
			// inserting a second row for the same mapid, whatever its version.
			MyMap ex = findMyMap(m.mapid, -1);
			if (ex != null) {
				m.id = ex.id;
			}
			Dao.CreateOrUpdateStatus s = dao.createOrUpdate(m);
			ret = s.getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static void deleteMyMap(MyMap m) {
		DbHelper helper = DbHelper.getInstance();

		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			dao.delete(m);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static int setStatus(long downid, int status) {
		DbHelper helper = DbHelper.getInstance();
		int ret = 0;

		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			UpdateBuilder<MyMap, Long> bd = dao.updateBuilder();
			bd.updateColumnValue("status", status);
			Where<MyMap, Long> where = bd.where();
			where.eq("downid", downid);
			ret = bd.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static int setDownFilePath(long downid, String fp) {
		DbHelper helper = DbHelper.getInstance();
		int ret = 0;

		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			UpdateBuilder<MyMap, Long> bd = dao.updateBuilder();
			bd.updateColumnValue("downfilepath", fp);
			Where<MyMap, Long> where = bd.where();
			where.eq("downid", downid);
			ret = bd.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static int setMapRedPoint(long id, long downId, boolean rp) {
		int ret = 0;
		DbHelper helper = DbHelper.getInstance();
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			UpdateBuilder<MyMap, Long> bd = dao.updateBuilder();
			bd.updateColumnValue("redpoint", rp);
			MyMap m = null;
			// id takes priority over downId; when neither is positive no filter is added, so the
			// update applies to every row.
			if (id > 0) {
				bd.where().eq("id", id);
			} else if (downId > 0) {
				bd.where().eq("downid", downId);
				// The row is read only in the downId case, so the City flag is synced only then;
				// the event is posted in both cases.
				m = findMyMapByDownId(downId);
			}
			ret = bd.update();
			if (m != null) {
				setOneMapRedPoint(m.mapid, rp);
			}
			EventBus.getDefault().post(new EvtRedPointChanged());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static void setOneMapRedPoint(String mapid, boolean rp) {
		City city = MapData.getInstance().findByCityMapId(mapid);
		if (city != null) {
			city.setRedPoint(rp);
		}
	}

	public static long computNewMyMapCount() {
		DbHelper helper = DbHelper.getInstance();
		long ret = 0;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			QueryBuilder<MyMap, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<MyMap, Long> where = queryBuilder.where();
			where.eq("redpoint", true);
			PreparedQuery<MyMap> query = queryBuilder.prepare();
			ret = dao.countOf(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int setLasttime(String mapid, boolean isUse) {
		DbHelper helper = DbHelper.getInstance();
		int ret = 0;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			UpdateBuilder<MyMap, Long> ub = dao.updateBuilder();
			// Only one of the two timestamp columns is touched per call, on every row with this
			// mapid.
			if (isUse)
				ub.updateColumnValue("lastuse", System.currentTimeMillis());
			else
				ub.updateColumnValue("lastunzip", System.currentTimeMillis());
			Where<MyMap, Long> where = ub.where();
			where.eq("mapid", mapid);
			ret = ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static MyMap getLastUnzip() {
		DbHelper helper = DbHelper.getInstance();
		MyMap w = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			long max = 0;
			// The raw max query finds the newest timestamp first, then a second query fetches a
			// row holding that exact value; e.g. values 0, 1700, 1900 give max 1900 and that row.
			String sql = "select max(lastunzip) from MyMap";
			GenericRawResults<Object[]> rs = dao.queryRaw(sql, new DataType[] { DataType.LONG });
			Object[] res = rs.getFirstResult();
			if (res != null) {
				max = (long) res[0];
			}
			rs.close();
			// 查询
			if (max == 0) {
				return null;
			}

			QueryBuilder<MyMap, Long> qb = dao.queryBuilder();
			Where<MyMap, Long> where = qb.where();
			where.eq("lastunzip", max);
			w = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return w;
	}

	public static MyMap getLastUse() {
		DbHelper helper = DbHelper.getInstance();
		MyMap w = null;
		try {
			Dao<MyMap, Long> dao = helper.getMyMapDao();
			long max = 0;
			String sql = "select max(lastuse) from MyMap";
			GenericRawResults<Object[]> rs = dao.queryRaw(sql, new DataType[] { DataType.LONG });
			Object[] res = rs.getFirstResult();
			if (res != null) {
				max = (long) res[0];
			}
			rs.close();
			// 查询
			if (max == 0) {
				return null;
			}
			QueryBuilder<MyMap, Long> qb = dao.queryBuilder();
			Where<MyMap, Long> where = qb.where();
			where.eq("lastuse", max);
			w = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return w;
	}

	/**
	 * Falls back to the most recently unzipped map when no map has a last-use time.
	 */
	public static MyMap getLast() {
		MyMap m = getLastUse();
		if (m == null) {
			m = getLastUnzip();
		}
		return m;
	}

	// 可用空间
	public static long storageState() {
		String externalRoot = StorageUtils.getBasePath();
		if (externalRoot == null) {
			return -1;
		}
		long r = -1;
		try {
			StatFs stat = new StatFs(externalRoot);
			long blockSize = stat.getBlockSize();
			long aBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// gives 4,096,000; -1 is returned when there is no base path or StatFs rejects it.
			r = aBlocks * blockSize;
		} catch (IllegalArgumentException e) {
		}
		return r;
	}

	public static void startUnzipFile(final Context context, final MyMap map,
			final UnzipCb cb) {
		Thread trd = new Thread() {
			public void run() {
				boolean ok = false;
				String downfile = map.downfilepath;
				long space = storageState();
				long zs = -1;
				try {
					zs = CompressUtil.getSize(downfile);
				} catch (ZipException e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
				// Only a known free space and a larger known archive size block extraction; if
				// either is -1 (unknown) the unzip is still attempted. E.g. 100 MB free and a 150
				// MB archive sets ERROR_INSF.
				if (space > 0 && zs > space) {
					MyMap.setStatus(map.downid, MyMap.MAP_STATUS_ERROR_INSF);
					ok = false;
				} else {
					String path = StorageUtils.getMapPath();
					ok = map.unzipFile(context, downfile, path);

					if (ok) { // 正常解压
						MyMap.setStatus(map.downid, MyMap.MAP_STATUS_UNZIPED);
						// 删除zip文件

						File fzip = new File(downfile);
						// The zip, its Downloader entry and the spot data are cleared only after a
						// successful extraction; a failure leaves the zip in place and reverts the
						// status to DOWNLOADED.
						fzip.delete();

						Downloader.getInstance().remove(map.downid);
						MyMapExt ext = MyMap.getMyMapExt(map.mapid);
						ext.resetSpots();
					} else {
						MyMap.setStatus(map.downid, MyMap.MAP_STATUS_DOWNLOADED);
					}
				}

				// The callback runs before the thread removes itself, so isTrdRunning is still
				// true while it runs.
				if (cb != null) {
					cb.onRes(ok);
				}
				synchronized (unZipTrds) {
					unZipTrds.remove(map.mapid);
				}
			}
		};
		// Registering before start ensures isTrdRunning reports true as soon as this method
		// returns.
		synchronized (unZipTrds) {
			unZipTrds.put(map.mapid, trd);
		}
		trd.start();
	}

	public static boolean isTrdRunning(String mapid) {
		synchronized (unZipTrds) {
			Thread trd = unZipTrds.get(mapid);
			return (trd != null);
		}
	}

	public boolean unzipFile(Context context, String sfile, String dfile) {
		boolean ok = false;
		File file = new File(sfile);
		try {
			InputStream inputStream = new FileInputStream(file);
			// The FileInputStream is handed to unzip, which closes it by closing the
			// ZipInputStream wrapping it.
			ok = unzip(inputStream, dfile);
		} catch (FileNotFoundException e) {
			ok = false;
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Extracts entries in order and stops at the first entry that would land outside dfile,
	 * returning false; directories are created for directory entries, file entries go through
	 * computeFile.
	 */
	private boolean unzip(InputStream src, String dfile) {
		boolean ok = true;
		ZipInputStream in = null;
		DataOutputStream data = null;

		try {
			in = new ZipInputStream(src);

			ZipEntry zEntry = null;
			int count = 0;
			byte[] buf = new byte[4096];
			while ((zEntry = in.getNextEntry()) != null) {
				String fname = zEntry.getName();
				if (zEntry.isDirectory()) {
					// Directory entry names end with a separator, so the last character is dropped
					// before building the path.
					fname = fname.substring(0, fname.length() - 1);
					File nd = new File(dfile + File.separator + fname);
					if (!isInsideDir(dfile, nd)) {
						Log.e(TAG, "unzip invalid entry:" + zEntry.getName());
						ok = false;
						break;
					}
					nd.mkdir();
				} else {
					File nf = computeFile(dfile, fname);
					// computeFile returns null for a backslash-separated entry whose first part is
					// not this map's mapid or whose path escapes the base.
					if (nf == null || !isInsideDir(dfile, nf)) {
						Log.e(TAG, "unzip invalid entry:" + zEntry.getName());
						ok = false;
						break;
					}
					if (!nf.createNewFile()) {
						Log.e(TAG, "unzip create file error:"
								+ nf.getAbsolutePath());
					}
					FileOutputStream fos = new FileOutputStream(nf);
					data = new DataOutputStream(fos);
					int tcount = 0;
					long total = zEntry.getSize();
					// Copying stops at end of entry, on a zero-length read (treated as failure),
					// or once more bytes than the declared size were written; a size of -1 means
					// unknown and disables the cap.
					while ((count = in.read(buf)) != -1) {
						if (count == 0) {
							ok = false;
							break;
						}
						data.write(buf, 0, count);
						tcount += count;
						if (total > 0 && tcount > total)
							break;
					}
					// Closing here and again in finally is harmless because closing an already
					// closed stream has no effect.
					data.close();
				}
				if (!ok)
					break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (data != null) {
					data.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		return ok;
	}

	/**
	 * Handles entry names that use backslashes: each part is appended under baseDir, intermediate
	 * directories are created, and every step must stay inside baseDir. E.g. mapid "abc" and
	 * "abc\tiles\1.dat" creates base/abc and base/abc/tiles and returns base/abc/tiles/1.dat.
	 */
	private File computeFile(String baseDir, String fname) {
		File ret = null;
		String[] parts = fname.split("\\\\");
		String pp = baseDir;
		if (parts.length > 1) {
			int i = 0;
			for (; i < parts.length; i++) {
				String tp = parts[i];
				pp += File.separator + tp;
				File f = new File(pp);
				if (!isInsideDir(baseDir, f)) {
					break;
				}
				if (i == (parts.length - 1)) {
					ret = f;
					break;
				} else if (i == 0) {
					if (!mapid.equals(tp)) {
						// 错误的压缩文件
						break;
					}
				}
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		} else {
			// Names without a backslash, including ones with forward slashes, are resolved
			// directly under baseDir.
			ret = new File(baseDir + File.separator + fname);
		}
		return ret;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; appending a
	 * separator keeps "/maps2" from matching base "/maps".
	 */
	private static boolean isInsideDir(String baseDir, File f) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The download target is named after mapid, so one map has one zip path whatever its version.
	 */
	public String makeDownFile() {
		String downloadPath = StorageUtils.getAppDownloadPath();
		String fullPath = downloadPath + "/" + mapid + ".zip";
		return fullPath;
	}

	public boolean fileExist() {
		if (!TextUtils.isEmpty(mapid)) {
			return true;
		} else {
			File f = new File(downfilepath);
			return f.exists();
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, returning false; a
	 * path that is neither file nor directory, such as a missing one, also gives false.
	 */
	public static boolean deleteFile(File f) {
		if (f.isFile()) {
			return f.delete();
		}
		if (f.isDirectory()) {
			File[] chidrenFiles = f.listFiles();
			if (chidrenFiles == null || chidrenFiles.length == 0) {
				return f.delete();
			}
			for (File child : chidrenFiles) {
				if (!deleteFile(child))
					return false;
			}
			return f.delete();
		}
		return false;
	}

	/**
	 * Removes the extracted map folder, which is named by mapid under the map path.
	 */
	public boolean deleteMapFile() {
		String p = StorageUtils.getMapPath() + File.separator + mapid;
		File f = new File(p);
		return deleteFile(f);
	}

	/**
	 * Cache of one MyMapExt per mapid, created on first request and shared by both getMyMapExt
	 * methods.
	 */
	private static HashMap<String, MyMapExt> sExts = new HashMap<String, MyMapExt>();

	public MyMapExt getMyMapExt() {
		synchronized (sExts) {
			MyMapExt ret = sExts.get(mapid);
			if (ret == null) {
				ret = new MyMapExt(mapid);
				sExts.put(mapid, ret);
			}
			return ret;
		}
	}

	/**
	 * Returns null for an empty id instead of caching an entry under it.
	 */
	public static MyMapExt getMyMapExt(String id) {
		MyMapExt ret = null;
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		synchronized (sExts) {
			ret = sExts.get(id);
			if (ret == null) {
				ret = new MyMapExt(id);
				sExts.put(id, ret);
			}
		}
		return ret;
	}

	/**
	 * After removal the next getMyMapExt call for this id builds a new instance.
	 */
	public static void removeMyMapExt(String id) {
		synchronized (sExts) {
			sExts.remove(id);
		}
	}

}
