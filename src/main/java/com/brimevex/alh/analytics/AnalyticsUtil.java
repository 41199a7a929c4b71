/*
 * Reports usage events to the analytics agent, each carrying the city name and optional extra
 * values. Events keyed by map id first look up their city through MapData. They are dropped when
 * the id is empty or no city matches. downloadMap passes its city string straight through.
 */
package com.brimevex.alh.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.brimevex.alh.entity.City;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.map.MapData;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsUtil {

    public static void downloadMap(Context ctx, String cityStr) {
    	upCity(ctx, "downloadMap", cityStr);
    }

    public static void showMap(Context ctx, String mapId) {
        up(ctx, "showMap", mapId);
    }

    public static void useMap(Context ctx, String mapId) {
        up(ctx, "useMap", mapId);
    }

    public static void speak(Context context, MyMapExt.beauty_spots hot) {
		up(context, "speak", hot.parentMapId, hot.name);
    }

	private static void up(Context ctx, String eventName, String mapId, String... otherParams) {
        if (!TextUtils.isEmpty(mapId)) {
        	City city = MapData.getInstance().findByCityMapId(mapId);
        	if (city != null) {
        		upCity(ctx, eventName, city.getCombinedName(), otherParams);
        	}
        }
	}

	/**
	 * Builds the event attributes as cityName plus otherParam1, otherParam2 and so on, in argument
	 * order; for example, speak sends the map's combined city name as cityName and the spot name
	 * as otherParam1.
	 */
	private static void upCity(Context ctx, String eventName, String cityStr, String... otherParams) {
    	HashMap<String, String> h = new HashMap<String, String>();
    	h.put("cityName", cityStr);
    	if (otherParams != null) {
	    	int i = 0;
	    	for (String otherParam : otherParams) {
	    		h.put("otherParam" + (++i), otherParam);
	    	}
    	}
    	MobclickAgent.onEvent(ctx, eventName, h);
    }

}
