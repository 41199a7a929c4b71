/*
 * Groups countries under a continent's two names, with JSON parsing and writing. It keeps a red
 * point that is true when any of its countries has one. computeRedPoint is called from
 * Country.setRedPoint, and setRedPoint here passes nothing further up.
 */
package com.brimevex.alh.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Continent
{
	String chineseName;

	String foreignName;

	List<Country> countries_list;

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

	public List<Country> getCountries()
	{
		return countries_list;
	}

	public void setCountries(List<Country> countries)
	{
		this.countries_list = countries;
	}

	public boolean isRedPoint()
	{
		return redPoint;
	}

	public void setRedPoint(boolean redPoint)
	{
		this.redPoint = redPoint;
	}

	public String getCombinedName()
	{
		return chineseName + " " + foreignName;
	}

	// help

	public void setCountryRedPoint(String ename, boolean red)
	{
		// Matches by foreign name and updates only the first match. A null list or no match
		// changes nothing.
		if (countries_list != null) {
			for (Country c : countries_list) {
				if (c.getForeignName().equals(ename)) {
					c.setRedPoint(red);
					break;
				}
			}
		}
	}

	public void computeRedPoint()
	{
		// A null list keeps the current flag, while an empty list clears it. Example: countries
		// flagged false, true give true at the second entry and return early.
		if (countries_list != null) {
			for (Country c : countries_list) {
				if (c.isRedPoint()) {
					setRedPoint(true);
					return;
				}
			}
			setRedPoint(false);
		}
	}

	// construction.

	public static Continent parse(JSONObject jo) throws JSONException
	{
		// redPoint is not read here and not written by toJson, so a parsed continent starts false
		// until computeRedPoint runs.
		Continent c = new Continent();
		c.chineseName = jo.getString("chineseName");
		c.foreignName = jo.getString("foreignName");
		c.countries_list = Country.parseAll(jo.getJSONArray("countries"));
		return c;
	}

	public static List<Continent> parseAll(JSONArray ja) throws JSONException
	{
		int len = ja.length();
		List<Continent> r = new ArrayList<Continent>();
		for (int i = 0; i < len; i++) {
			JSONObject jo = ja.getJSONObject(i);
			Continent c = parse(jo);
			r.add(c);
		}
		return r;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject jo = new JSONObject();
		jo.put("chineseName", chineseName);
		jo.put("foreignName", foreignName);

		JSONArray ja = new JSONArray();
		for (Country c : countries_list) {
			JSONObject j = c.toJson();
			ja.put(j);
		}
		jo.put("countries", ja);

		return jo;
	}
}
