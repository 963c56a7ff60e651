/*
 * Turns WKT text whose coordinates are spherical Mercator meters into LatLng degrees, and wraps
 * those points as a GeoJSON Feature with a single Polygon ring. getPolygon relies on getPoints for
 * parsing.
 */
package com.prinoro.kaidu.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WktConverter {
  private static String BASE_GEOJSON = "{\n" +
      "         \"type\": \"Feature\",\n" +
      "         \"geometry\": {\n" +
      "               \"type\": \"Polygon\"," +
      "               \"coordinates\": []" +
      "         }" +
      "     }";

  /**
   * Returns null when no coordinate pair is found. Every matched pair, from whatever rings the
   * text holds, goes into one ring, stored as [lon, lat] in GeoJSON order.
   */
  public static JSONObject getPolygon(String wktString) throws JSONException {
    JSONObject object = new JSONObject(BASE_GEOJSON);
    ArrayList<LatLng> points = getPoints(wktString);

    if (!points.isEmpty()) {
      JSONArray outerJSONArray = new JSONArray();

      JSONObject geometryObj = object.getJSONObject("geometry");

      for(LatLng latLng: points) {
        JSONArray innerJSONArray = new JSONArray();
        innerJSONArray.put(latLng.longitude);
        innerJSONArray.put(latLng.latitude);
        outerJSONArray.put(innerJSONArray);
      }

      JSONArray coordinatesArray = geometryObj.getJSONArray("coordinates");
      coordinatesArray.put(outerJSONArray);

      geometryObj.put("coordinates", coordinatesArray);
      object.put("geometry", geometryObj);

      return object;
    }

    return null;
  }

  public static ArrayList<LatLng> getPoints(String wktString) {
    // WKT lists x (lon) before y (lat), whereas LatLng takes lat first; values are spherical mercator meters
    ArrayList<LatLng> list = new ArrayList<>();

    // Each number must contain a decimal point, and the pair must be split by one whitespace
    // character, so integer pairs like "100 200" are not matched.
    Pattern p = Pattern.compile("(-?\\d*\\.\\d+)\\s(-?\\d*\\.\\d+)");
    Matcher m = p.matcher(wktString);

    if(m.find()) {
      do {
        list.add(new LatLng(SphericalMercator.y2lat(Double.parseDouble(m.group(2))), SphericalMercator.x2lon(Double.parseDouble(m.group(1)))));
      } while (m.find());
    }

    return list;
  }
}
