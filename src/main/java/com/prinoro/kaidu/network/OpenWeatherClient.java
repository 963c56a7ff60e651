/*
 * Builds a forecast request for one point and queues it on the shared Volley queue of APIClient,
 * so that the reply reaches the caller's listener as WeatherData or ErrorResponse. getInstance
 * lazily creates the single client from APIClient's own singleton. getWeather reads the base URL
 * and key from string resources and calls requestStarted before queuing the request.
 */
package com.prinoro.kaidu.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.WeatherData;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

/**
 * Weather forecast (hourly and daily) for a point, in metric units, from the service at
 * R.string.settings_weather_base_url with the key R.string.settings_weather_api_key.
 */
public class OpenWeatherClient {

    /**
     * Created on the first getInstance call and kept afterwards; later calls ignore their context.
     */
    private static OpenWeatherClient mInstance;

    private final APIClient mApiClient;

    private OpenWeatherClient(APIClient apiClient) {
        mApiClient = apiClient;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two clients.
     */
    public static synchronized OpenWeatherClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OpenWeatherClient(APIClient.getInstance(context));
        }
        return mInstance;
    }

    public void getWeather(LatLng location, String language, ResponseListener<WeatherData, ErrorResponse> listener) {
        Context context = mApiClient.getContext();
        // Uri.Builder encodes each value, so lat=47.5 and lon=19.0 go in as typed; the query asks
        // for metric units and leaves out the minutely and alerts parts.
        String url = Uri.parse(context.getString(R.string.settings_weather_base_url)).buildUpon()
                .appendQueryParameter("lat", String.valueOf(location.latitude))
                .appendQueryParameter("lon", String.valueOf(location.longitude))
                .appendQueryParameter("lang", language)
                .appendQueryParameter("units", "metric")
                .appendQueryParameter("exclude", "minutely,alerts")
                .appendQueryParameter("appid", context.getString(R.string.settings_weather_api_key))
                .build().toString();
        // Called before the request is queued, so the listener hears of the start before any
        // answer.
        listener.requestStarted();
        // A GET with no body; the two classes tell GsonRequest which type to parse on success and
        // which on error.
        mApiClient.getQueue().add(new GsonRequest<>(Request.Method.GET, url, null, WeatherData.class, ErrorResponse.class, null, listener));
    }
}
