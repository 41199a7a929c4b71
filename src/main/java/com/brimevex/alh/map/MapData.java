/*
 * Keeps one shared, lazily built tree of continents, countries and cities, read from a JSON array
 * file in the app's data directory, plus an index from city id to City that is rebuilt whenever a
 * non-null tree is installed. loadData first copies the file from the app assets if it is absent
 * and then parses it, while getContinents re-reads the file on demand whenever no tree is held.
 * setContinents carries each city's red-point flag over from the previous tree by id, installs and
 * indexes the new tree, then writes the whole tree back over the same file. The lookup helpers
 * walk the held tree, and a separate GET helper fetches a URL body as text, inflating gzip
 * responses.
 */
package com.brimevex.alh.map;

import android.content.Context;
import android.util.Log;

import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.Continent;
import com.brimevex.alh.entity.Country;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.util.AssetCopy;
import com.brimevex.alh.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapData {

	/**
	 * The single file name used for the asset copy, the read and the write-back, all resolved
	 * against StorageUtils.getDataPath().
	 */
	private static final String DEF_FILE_NAME = "default.json";

	private List<Continent> mContinents;

	/**
	 * Filled only by setContinentsIn; when two cities share an id, the one visited later replaces
	 * the earlier.
	 */
	private HashMap<String, City> cityMap = new HashMap<String, City>();

	private static MapData sInstance;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static MapData getInstance() {
		if (sInstance == null) {
			sInstance = new MapData();
		}
		return sInstance;
	}

	private static final String TAG = "MapData";

	/**
	 * A failed asset copy is only printed and parsing still runs; if the file is still missing,
	 * getDefaultData yields null and the held tree becomes null.
	 */
	public void loadData(Context context) {
		String dp = StorageUtils.getDataPath();

		File f = new File(dp, DEF_FILE_NAME);
		if (!f.exists()) {
			try {
				AssetCopy.copyAssetToSDCard(context.getAssets(), DEF_FILE_NAME,  dp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setContinentsIn(getDefaultData());
	}

	/**
	 * 获取数据
	 */
	public List<Continent> getContinents() {
		// Null also covers a failed earlier parse, so each call retries reading the file until one
		// succeeds.
		if (mContinents == null) {
			setContinentsIn(getDefaultData());
		}
		return mContinents;
	}
	
	
	private void setContinentsIn(List<Continent> continents) {
		mContinents = continents;
		// Passing null clears the tree but leaves the old index entries in place; findByCityMapId
		// then reloads through getContinents and only returns null if that load fails too.
		if (continents != null) {
			cityMap.clear();
			for (Continent c : continents) {
				List<Country> cl = c.getCountries();
				if (cl != null) {
					for (Country cr : cl) {
						List<City> cityl = cr.getCities();
						if (cityl != null) {
							for (City city : cityl) {
								cityMap.put(city.getId(), city);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flags only the first continent whose foreign name matches, in memory only; nothing is saved
	 * until writeToFile runs.
	 */
	public void setRedPoint(String ename, boolean red) {
		List<Continent> continents = getContinents();
		if (continents != null) {
			for (Continent c : continents) {
				if (c.getForeignName().equals(ename)) {
					c.setRedPoint(red);
					break;
				}
			}
		}
	}

	public void setContinents(List<Continent> continents) {
		// This must run before setContinentsIn, while cityMap still indexes the previous tree; in
		// the reverse order each city would be looked up against itself. Example: old city "a" is
		// not red, so new "a" stays not red, and a new city "b" with no old match becomes red.
		computeNewCity(continents);
		setContinentsIn(continents);
		writeToFile();
	}

	/**
	 * A null tree writes nothing, and a JSON error from any continent skips the write entirely, so
	 * the file is never partly rewritten from here.
	 */
	public void writeToFile() {
		if (mContinents != null) {
			try {
				JSONArray ja = new JSONArray();
				for (Continent c : mContinents) {
					JSONObject jo = c.toJson();
					ja.put(jo);
				}
				writeFile(ja.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void computeNewCity(List<Continent> newc) {
		if (newc != null) {
			for (Continent c : newc) {
				List<Country> cl = c.getCountries();
				if (cl != null) {
					for (Country cr : cl) {
						List<City> cityl = cr.getCities();
						if (cityl != null) {
							for (City city : cityl) {
								boolean redp = true;
								// Looking up the old city can trigger a file load through
								// getContinents if no tree is held yet.
								City oldcity = findByCityMapId(city.getId());
								if (oldcity != null) {
									redp = oldcity.isRedPoint();
								}
								city.setRedPoint(redp);
							}
						}
					}
				}
			}
		}
	}

	private void writeFile(String text) {
		String dp = StorageUtils.getDataPath();
		
		OutputStream out = null;
		try {
			// FileOutputStream opened this way truncates, so the file is replaced with exactly
			// this text.
			out = new FileOutputStream(dp + "/" + DEF_FILE_NAME);
			byte[] buffer = text.getBytes();
			out.write(buffer);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the whole file into one buffer sized by available() and parses it as a JSON array of
	 * continents; any I/O or JSON error is printed and yields null.
	 */
	private List<Continent> getDefaultData() {
		// read json file
		try {
			String dp = StorageUtils.getDataPath();
			File f = new File(dp, DEF_FILE_NAME);
			InputStream is = new FileInputStream(f);
			int size = is.available();
			// Read the entire file into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			String text = new String(buffer, "UTF-8");
			JSONArray ja = new JSONArray(text);
			return Continent.parseAll(ja);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//get请求获取数据
	public String connServerForResult(String strUrl, int timeout) {
        // Returns the body as text for status 200, an empty string for any other status or an
        // empty body, and null when an exception is caught.
        HttpGet httpRequest = new HttpGet(strUrl);
        httpRequest.addHeader("charset", "UTF-8");
        String strResult = "";
        /*
        * 添加请求参数到请求对象*/            
        if(timeout > 0) {
            // The timeout is in milliseconds and applies to both the connect and the socket read;
            // zero or a negative value keeps the client defaults.
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            httpRequest.setParams(httpParameters);              
        }

        // gzip is only requested; the body is inflated only if the response header actually says
        // gzip.
        httpRequest.addHeader("Accept-Encoding", "gzip");

        InputStream is = null;
        BufferedReader reader = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            /*发送请求并等待响应*/
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            /*若状态码为200 ok*/
            if(httpResponse.getStatusLine().getStatusCode() == 200) {
               is = httpResponse.getEntity().getContent();
                BufferedInputStream bis = new BufferedInputStream(is);
               Header contentEncoding = httpResponse.getFirstHeader ("Content-Encoding"); 

               // Matched case-insensitively, so "GZIP" is also inflated.
               if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
            { 
                        Log.i(TAG, "Data is gzip");                    
                        is = new GZIPInputStream(bis);           
            } 
               else
               {    
                   is = bis;
               }

                StringBuilder builder = new StringBuilder();
                // No charset is given, so bytes are decoded with the platform default.
                reader = new BufferedReader(new InputStreamReader(is));
                // readLine drops line terminators, so lines are joined with no separator: a body
                // of "a\nb" becomes "ab".
                for(String s = reader.readLine();s!=null ; s = reader.readLine())
                {
                    builder.append(s);
                }
                // The early return still runs the finally block, so the streams are closed.
                if(builder.length() == 0)
                {
                    return strResult;
                }
                else
                {
                    strResult = builder.toString();
                }                        
           }
       } catch(ClientProtocolException e) {
            Log.e(TAG, "ClientProtocolException strUrl" + strUrl);
            strResult = null;
       } catch(IOException e) {
            Log.e(TAG, "IOException e =" + e + "strUrl" + strUrl);
            strResult = null;
       }
        catch(Exception e) {
            Log.e(TAG, "Exception e =" + e + "strUrl" + strUrl);
           // Only this generic branch aborts the request; protocol and I/O failures just return
           // null.
           httpRequest.abort();
           strResult = null;
       }
        finally
        {      
            // Closing the reader also closes the stream under it; the separate close covers a
            // failure before the reader was made.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }
	
	/**
	 * Returns null when no tree can be loaded or when the id is not indexed.
	 */
	public City findByCityMapId(String id) {
		List<Continent> continents = getContinents();
		if (continents == null) {
			return null;
		}
		return cityMap.get(id);
	}

	/**
	 * Returns the first country, in tree order, whose isInCountry accepts the point; both
	 * coordinates are passed through unchanged.
	 */
	public Country searchCountry(double lang, double lat) {
		List<Continent> continents = getContinents();
		if (continents != null) {
			for (Continent c : continents) {
				List<Country> cl = c.getCountries();
				if (cl != null) {
					for (Country country : cl) {
						if (country.isInCountry(lang, lat)) {
							return country;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * With a saved MyMap record, a city turns red if its map version is newer than the saved one
	 * or the record is itself flagged, e.g. version 3 against saved 2 is red, while 2 against 2
	 * with no flag is not; without a record the flag stays as it is. The result is not written to
	 * the file.
	 */
	public void computeCityRpOrNewVersionRp() {
		List<Continent> continents = getContinents();
		if (continents != null) {
			Collection<City> cityl = cityMap.values();
			for (City city : cityl) {
				MyMap myMap = MyMap.findMyMap(city.getId());
				if (myMap != null) {
					if (city.getMapVersion() > myMap.mapver || myMap.redpoint) {
						city.setRedPoint(true);
					} else {
						city.setRedPoint(false);
					}
				} else {
					if (city.isRedPoint()) {
						city.setRedPoint(true);
					} else {
						city.setRedPoint(false);
					}
				}
			}
		}
	}

	/**
	 * Membership uses List.contains, so matching follows City.equals.
	 */
	public Country getCountryOfCity(City cityin) {
		List<Continent> continents = getContinents();
		if (continents != null) {
			for (Continent c : continents) {
				List<Country> cl = c.getCountries();
				if (cl != null) {
					for (Country country : cl) {
						List<City> cityl = country.getCities();
						if (cityl != null) {
							if (cityl.contains(cityin)) {
								return country;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses List.contains, so the match follows Country.equals; returns null when no continent
	 * holds the country.
	 */
	public Continent getContinentOfCountry(Country country) {
		List<Continent> continents = getContinents();
		if (continents != null) {
			for (Continent continent : continents) {
				List<Country> cl = continent.getCountries();
				if (cl != null) {
					if (cl.contains(country)) {
						return continent;
					}
				}
			}
		}
		return null;
	}

}
