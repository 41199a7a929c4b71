/*
 * Maps a user note tied to a map onto an ORMLite table. Its static helpers each fetch the note DAO
 * from the DbHelper singleton, print any SQLException, and return 0 or null on failure. AvFileInfo
 * converts lists of media file details to and from a JSON string with Gson.
 */
package com.brimevex.alh.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimevex.alh.db.DbHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Note {
	
	/**
	 * ORMLite assigns this id on insert. The update, delete and lookup helpers all find a note by
	 * this value.
	 */
	@DatabaseField(generatedId=true)
	public long id;
	
	@DatabaseField
	public String mapid;
	
	@DatabaseField
	public long createTime;
	
	@DatabaseField
	public long lastModifyTime;
	
	@DatabaseField
	public String title;
	
	@DatabaseField
	public String description;
	
	@DatabaseField
	public String noteText;
	
	@DatabaseField
	public String pictures;
	
	@DatabaseField
	public String voices;
	
	@DatabaseField
	public String videos;
	
	@DatabaseField
	public double longti;
	@DatabaseField
	public double lati;
	
	/**
	 * Gson writes and reads the private fields by name, so renaming one changes the JSON keys and
	 * stops older stored strings from filling it.
	 */
	public static class AvFileInfo {
		private String filename = "";
		private String fileType = "";
		private long size;
		private int recordTime;
		private boolean tmpFile;
		
		// static convenient function
		public static String toJsonArray(List<AvFileInfo> avList) {
			String ret = null;
			if (avList != null) {
				if (avList.size() != 0) {
					Gson gson = new Gson();
					ret = gson.toJson(avList);
				}
			}
					
			return ret;
		}
		
		/**
		 * A null input gives null; malformed JSON makes Gson throw JsonSyntaxException, which is
		 * not caught here.
		 */
		public static List<AvFileInfo> toList(String jsonArray) {
			List<AvFileInfo> ret = null;
			if (jsonArray == null) {
				return null;
			}
			
			Gson gson = new Gson();
			ret = gson.fromJson(jsonArray, new TypeToken<List<AvFileInfo>>(){}.getType());
			
			return ret;
		}

		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
		public String getFileType() {
			return fileType;
		}
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}
		public long getSize() {
			return size;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public int getRecordTime() {
			return recordTime;
		}
		public void setRecordTime(int recordTime) {
			this.recordTime = recordTime;
		}
		public boolean isTmpFile() {
			return tmpFile;
		}
		public void setTmpFile(boolean tmpFile) {
			this.tmpFile = tmpFile;
		}
	}

	// static method interface to database table NoteDao
	public static int addOne(Note note) {
		int ret = 0;
		
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long> noteDao = dbh.getNoteDao();
			Dao.CreateOrUpdateStatus status = noteDao.createOrUpdate(note);
			ret = status.getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		return ret;
	}
	
	/**
	 * Updates the row matching note.id and returns the number of rows updated, which is 0 when no
	 * row has that id.
	 */
	public static int saveOne(Note note) {
		int ret = 0;
		
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long> noteDao = dbh.getNoteDao();
			ret = noteDao.update(note);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Deletes by note.id and returns the number of rows removed.
	 */
	public static int delOne(Note note) {
		int ret = 0;
		
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long> noteDao = dbh.getNoteDao();
			ret = noteDao.delete(note);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns the highest id, within one map or across all maps when mapid is null, and 0 when
	 * there are no notes or on error.
	 */
	public static long getLatestNoteId(String mapid) {
		long ret = 0;
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long> noteDao = dbh.getNoteDao();
			
			QueryBuilder<Note, Long> qb = noteDao.queryBuilder();
			if (mapid != null) {
				qb.where().eq("mapid", mapid);
			}
			
			qb.limit(1L);
			qb.orderBy("id", false);
			List<Note> noteList = qb.query();
			if (!noteList.isEmpty()) {
				ret = noteList.get(0).id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns notes newest first by id. An empty list means no notes, while null means the query
	 * failed.
	 */
	public static List<Note> getAllNote(String mapid) {
		List<Note> ret = null;
		
		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long> noteDao = dbh.getNoteDao();
			QueryBuilder<Note, Long> qb = noteDao.queryBuilder();
			if (mapid != null) {
				qb.where().eq("mapid", mapid);
			}
			
			qb.orderBy("id", false);
			ret = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Looks the note up through a field-value map on id and returns null when none matches.
	 */
	public static Note getOneNote(long id) {
		Note ret = null;

		DbHelper dbh = DbHelper.getInstance();
		try {
			Dao<Note, Long > noteDao = dbh.getNoteDao();
			Map<String, Object> whereCondition = new  HashMap<String, Object>();
			whereCondition.put("id", id);
			
			List<Note> noteList = noteDao.queryForFieldValues(whereCondition);
			if (noteList != null && noteList.size() != 0) {
				ret = noteList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
