/*
 * Describes one country: its names, a bounding box given by two latitude/longitude points, and its
 * cities, with JSON parsing and writing. Its red point is derived from its cities.
 * City.setRedPoint calls computeRedPoint here, which stores the result through setRedPoint. That
 * setter then asks the continent found through MapData to recompute, so one city change reaches
 * the continent. isInCountry tests a point against the stored box through GeoUtil.
 */
package com.brimevex.alh.entity;

import com.brimevex.alh.map.MapData;
import com.brimevex.alh.util.GeoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country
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
	 * 国家的中文名
	 */
	String chineseName;

	/**
	 * 国家的边界值
	 */
	double boundLatitude1;
	/**
	 * With boundLatitude1 this forms the first point (longitude1, latitude1), and the two fields
	 * below form the second point. Both points are built longitude-first in isInCountry.
	 */
	double boundLongitude1;
	double boundLatitude2;
	double boundLongitude2;

	/**
	 * 城市的列表
	 */
	List<City> cities_list;

	/**
	 * 红点
	 */
	boolean redPoint;

	public String getChineseName()
	{
		return chineseName;
	}

	public void setChineseName(String chineseName)
	{
		this.chineseName = chineseName;
	}

	public String getForeignName()
	{
		return foreignName;
	}

	public void setForeignName(String englishName)
	{
		this.foreignName = englishName;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public double getBoundLatitude1()
	{
		return boundLatitude1;
	}

	public void setBoundLatitude1(double boundLatitude1)
	{
		this.boundLatitude1 = boundLatitude1;
	}

	public double getBoundLongitude1()
	{
		return boundLongitude1;
	}

	public void setBoundLongitude1(double boundLongitude1)
	{
		this.boundLongitude1 = boundLongitude1;
	}

	public double getBoundLatitude2()
	{
		return boundLatitude2;
	}

	public void setBoundLatitude2(double boundLatitude2)
	{
		this.boundLatitude2 = boundLatitude2;
	}

	public double getBoundLongitude2()
	{
		return boundLongitude2;
	}

	public void setBoundLongitude2(double boundLongitude2)
	{
		this.boundLongitude2 = boundLongitude2;
	}

	public List<City> getCities()
	{
		return cities_list;
	}

	public void setCities(List<City> cities_list)
	{
		this.cities_list = cities_list;
	}

	public boolean isRedPoint()
	{
		return redPoint;
	}

	public void setRedPoint(boolean redPoint)
	{
		this.redPoint = redPoint;

		// set red point of upper continent
		Continent ct = MapData.getInstance().getContinentOfCountry(this);
		if (ct != null) {
			ct.computeRedPoint();
		}
	}

	public String getCombinedName() {
		return chineseName + " " + foreignName;
	}
	
	// help

	public void setCityRedPoint(String ename, boolean red)
	{
		// Only the first city whose foreign name equals ename is updated. That update climbs back
		// to this country through MapData.
		if (cities_list != null) {
			for (City c : cities_list) {
				if (c.getForeignName().equals(ename)) {
					c.setRedPoint(red);
					break;
				}
			}
		}
	}

	public void computeRedPoint()
	{
		// A null list keeps the current flag, and an empty list sets it to false. A true result
		// also triggers the continent recompute through setRedPoint.
		if (cities_list != null) {
			for (City c : cities_list) {
				if (c.isRedPoint()) {
					setRedPoint(true);
					return;
				}
			}
			setRedPoint(false);
		}
	}

	public boolean isInCountry(double lang, double lat)
	{
		// The first argument is used as the x, or longitude, coordinate, which matches how the
		// corner points are built below. Passing latitude first would swap the axes.
		GeoUtil.Vector2D point = new GeoUtil.Vector2D(lang, lat);

		GeoUtil.Vector2D p1 = new GeoUtil.Vector2D(boundLongitude1,
				boundLatitude1);
		GeoUtil.Vector2D p2 = new GeoUtil.Vector2D(boundLongitude2,
				boundLatitude2);

		return GeoUtil.isInRectangle(p1, p2, point);
	}

	// construction.

	private static Country parse(JSONObject jo) throws JSONException
	{
		Country c = new Country();

		// Unlike the two names, id and the four bounds are optional. optString and optDouble
		// return defaults instead of throwing, and a missing bound becomes NaN.
		c.id = jo.optString("id");
		c.chineseName = jo.getString("chineseName");
		c.foreignName = jo.getString("foreignName");
		c.boundLatitude1 = jo.optDouble("boundLatitude1");
		c.boundLatitude2 = jo.optDouble("boundLatitude2");
		c.boundLongitude1 = jo.optDouble("boundLongitude1");
		c.boundLongitude2 = jo.optDouble("boundLongitude2");

		// Cities are required. A missing array or any bad city throws and aborts this country, and
		// through parseAll the whole country list.
		c.cities_list = City.parseAll(jo.getJSONArray("cities"));

		return c;
	}

	public static List<Country> parseAll(JSONArray ja) throws JSONException
	{
		int len = ja.length();
		List<Country> r = new ArrayList<Country>();
		for (int i = 0; i < len; i++) {
			JSONObject jo = ja.getJSONObject(i);
			Country c = parse(jo);
			r.add(c);
		}
		return r;
	}

	public JSONObject toJson() throws JSONException
	{
		// Writes the bounds under the same keys that parse reads, so the output can be parsed
		// again. City entries come from City.toJson, and the red point is not written.
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("chineseName", chineseName);
		jo.put("foreignName", foreignName);
		jo.put("boundLatitude1", boundLatitude1);
		jo.put("boundLatitude2", boundLatitude2);
		jo.put("boundLongitude1", boundLongitude1);
		jo.put("boundLongitude2", boundLongitude2);

		JSONArray ja = new JSONArray();
		for (City c : cities_list) {
			JSONObject j = c.toJson();
			ja.put(j);
		}
		jo.put("cities", ja);

		return jo;
	}
}
