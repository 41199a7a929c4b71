/*
 * Holds one downloadable city map entry, which is read from and written to JSON. Red-point changes
 * are pushed upward: setRedPoint finds the owning Country through MapData and asks it to
 * recompute, and that recompute reaches the continent.
 */
package com.brimevex.alh.entity;

import com.brimevex.alh.map.MapData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City
{
	/**
	 * ID
	 */
	String id;

	/**
	 * 外文名称
	 */
	String foreignName;

	/**
	 * 中文名称
	 */
	String chineseName;

	/**
	 * 下载地址
	 */
	String downloadAddress;

	/**
	 * 地图大小
	 */
	int mapSize;

	/**
	 * 版本
	 */
	int mapVersion;

	boolean redPoint;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getForeignName()
	{
		return foreignName;
	}

	public void setForeignName(String foreignName)
	{
		this.foreignName = foreignName;
	}

	public String getDownloadAddress()
	{
		return downloadAddress;
	}

	public void setDownloadAddress(String downloadAddress)
	{
		this.downloadAddress = downloadAddress;
	}

	public String getChineseName()
	{
		return chineseName;
	}

	public void setChineseName(String chineseName)
	{
		this.chineseName = chineseName;
	}

	public int getMapSize()
	{
		return mapSize;
	}

	public void setMapSize(int mapSize)
	{
		this.mapSize = mapSize;
	}

	public int getMapVersion()
	{
		return mapVersion;
	}

	public void setMapVersion(int mapVersion)
	{
		this.mapVersion = mapVersion;
	}

	public boolean isRedPoint()
	{
		return redPoint;
	}

	public void setRedPoint(boolean redPoint)
	{
		this.redPoint = redPoint;

		// set all redpoint of upper countries.
		Country cty = MapData.getInstance().getCountryOfCity(this);
		if (cty != null) {
			cty.computeRedPoint();
		}
	}

	public String getCombinedName() {
		// A null name appears as the text null in the result.
		return chineseName + " " + foreignName;
	}
	
	// construction.

	private static City parse(JSONObject jo) throws JSONException
	{
		City c = new City();

		// getString and getInt throw JSONException on a missing key, so id, both names, address,
		// size and version are required. redPoint defaults to false.
		c.id = jo.getString("id");
		c.chineseName = jo.getString("chineseName");
		c.foreignName = jo.getString("foreignName");
		c.downloadAddress = jo.getString("downloadAddress");
		c.mapSize = jo.getInt("size");
		// A size of 0 falls back to iosFileSize. optInt gives 0 when that key is absent, so
		// mapSize stays 0 in that case.
		if ( c.mapSize == 0)
			c.mapSize = jo.optInt("iosFileSize");
		c.mapVersion = jo.getInt("version");
		c.redPoint = jo.optBoolean("redPoint");

		return c;
	}

	/**
	 * One malformed element throws and discards the whole list.
	 */
	public static List<City> parseAll(JSONArray ja) throws JSONException
	{
		int len = ja.length();
		List<City> r = new ArrayList<City>();
		for (int i = 0; i < len; i++) {
			JSONObject jo = ja.getJSONObject(i);
			City c = parse(jo);
			r.add(c);
		}
		return r;
	}

	/**
	 * Writes the possibly fallback-adjusted mapSize under size and leaves out iosFileSize, so a
	 * re-parsed object keeps the same size.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("chineseName", chineseName);
		jo.put("foreignName", foreignName);
		jo.put("downloadAddress", downloadAddress);
		jo.put("size", mapSize);
		jo.put("version", mapVersion);
		jo.put("redPoint", redPoint);
		return jo;
	}
}
