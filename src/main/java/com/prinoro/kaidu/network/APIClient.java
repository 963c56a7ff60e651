/*
 * Sends each backend call through one shared Volley queue. Each public method picks an HTTP
 * method, a path relative to the base URL, a body and the answer and error types, then hands them
 * to send. send builds the Accept and Bearer headers, calls requestStarted on the listener and
 * queues a GsonRequest, which parses the reply and calls the listener back. The queue and base URL
 * are made once, on the first getInstance call, and every later caller shares them.
 */
package com.prinoro.kaidu.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's REST backend (base URL: R.string.settings_api_base_url). Every request
 * carries "Authorization: Bearer" with the cached Firebase ID token when there is one.
 * requestStarted() runs when the request is queued; then exactly one of the listener's other
 * callbacks runs on the main thread (see GsonRequest).
 */
public class APIClient {

    /**
     * Created lazily under the class lock by getInstance(Context) and never reset.
     */
    private static APIClient mInstance;

    private final Context mContext;
    private final RequestQueue mQueue;
    private final String mBaseUrl;

    /**
     * Receives the application context from getInstance(Context), so the singleton holds no
     * activity.
     */
    private APIClient(Context context) {
        mContext = context;
        // Answers are never cached (GsonRequest); HttpURLConnection as on any current device.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // The queue's dispatcher threads run from here on, so requests can be added right away.
        mQueue.start();
        // Paths are appended with no separator, so any slash needed between base and path must be
        // part of this string.
        mBaseUrl = context.getString(R.string.settings_api_base_url);
    }

    public static synchronized APIClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIClient(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * May be the first call (AuthUser loads the user at start-up): the application context then
     * comes from the default FirebaseApp, which the app initialises at start.
     */
    public static APIClient getInstance() {
        return getInstance(FirebaseApp.getInstance().getApplicationContext());
    }

    Context getContext() {
        return mContext;
    }

    RequestQueue getQueue() {
        return mQueue;
    }

    public void authenticate(String email, String password, ResponseListener<AuthenticateUserResponse, ErrorResponse> listener) {
        send(Request.Method.POST, "auth", new AuthenticateUserRequest(email, password), AuthenticateUserResponse.class, ErrorResponse.class, listener);
    }

    public void recoverPassword(String email, ResponseListener<Void, ErrorResponse> listener) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        send(Request.Method.POST, "password/recover", body, Void.class, ErrorResponse.class, listener);
    }

    public void getUser(AuthUser user, ResponseListener<User, ErrorResponse> listener) {
        send(Request.Method.GET, "user", null, User.class, ErrorResponse.class, listener);
    }

    public void updateUser(AuthUser user, ResponseListener<User, ErrorResponse> listener) {
        // Written as a User: the AuthUser part is local state.
        send(Request.Method.PUT, "user", GsonRequest.GSON.toJsonTree(user, User.class), User.class, ErrorResponse.class, listener);
    }

    public void updateUserMeta(AuthUser user, ResponseListener<User, ErrorResponse> listener) {
        // Only the user's meta part is sent as the body.
        send(Request.Method.PUT, "user/meta", user.meta, User.class, ErrorResponse.class, listener);
    }

    public void updateUserPassword(AuthUser user, String oldPassword, String newPassword, ResponseListener<User, ErrorResponse> listener) {
        Map<String, String> body = new HashMap<>();
        body.put("oldPassword", oldPassword);
        body.put("newPassword", newPassword);
        send(Request.Method.PUT, "user/password", body, User.class, ErrorResponse.class, listener);
    }

    public void deleteUser(AuthUser user, ResponseListener<Void, ErrorResponse> listener) {
        // The account is identified only by the Bearer header that send adds.
        send(Request.Method.DELETE, "user", null, Void.class, ErrorResponse.class, listener);
    }

    public void cancelDeletionUser(AuthUser user, ResponseListener<Void, ErrorResponse> listener) {
        send(Request.Method.DELETE, "user/deletion", null, Void.class, ErrorResponse.class, listener);
    }

    public void createDrone(Drone drone, AuthUser user, ResponseListener<Drone, ErrorResponse> listener) {
        send(Request.Method.POST, "drones", drone, Drone.class, ErrorResponse.class, listener);
    }

    public void deleteDrone(String droneId, AuthUser user, ResponseListener<Void, ErrorResponse> listener) {
        // Uri.encode keeps an id that contains slashes or spaces inside a single path segment.
        send(Request.Method.DELETE, "drones/" + Uri.encode(droneId), null, Void.class, ErrorResponse.class, listener);
    }

    public void createFlight(Flight flight, boolean authorized, ResponseListener<CreateFlightResponse, CreateFlightErrorResponse> listener) {
        // Errors on this call are parsed as CreateFlightErrorResponse instead of ErrorResponse.
        send(Request.Method.POST, "zones", new CreateFlightRequest(flight, authorized), CreateFlightResponse.class, CreateFlightErrorResponse.class, listener);
    }

    public void updateFlight(UpdateFlightRequest request, ResponseListener<Flight, ErrorResponse> listener) {
        send(Request.Method.PUT, "zones/" + Uri.encode(request.id), request, Flight.class, ErrorResponse.class, listener);
    }

    public void getFuaZones(ResponseListener<JsonObject, ErrorResponse> listener) {
        // Asking for a JsonObject keeps the FUA answer as raw JSON.
        send(Request.Method.GET, "fua", null, JsonObject.class, ErrorResponse.class, listener);
    }

    public void getRestrictions(LatLng point, String language, boolean lowAltitude, ResponseListener<RestrictionInfoResponse, ErrorResponse> listener) {
        // Coordinates are written in Java's default double form, so 40.4 and -3.7 give
        // lat=40.4&lon=-3.7. The language is URL-encoded, and the flag is written as true or
        // false.
        String path = "restrictions?lat=" + point.latitude + "&lon=" + point.longitude
                + "&lang=" + Uri.encode(language) + "&lowAltitude=" + lowAltitude;
        send(Request.Method.GET, path, null, RestrictionInfoResponse.class, ErrorResponse.class, listener);
    }

    private <T, E> void send(int method, String path, Object body, Type responseType, Class<E> errorClass, ResponseListener<T, E> listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token is read on every call, so the next request uses a refreshed token. With no
        // token, the request is sent without an Authorization header.
        String token = AuthUser.getIdToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        // Runs on the calling thread before the request is queued, so it always comes before any
        // result callback.
        listener.requestStarted();
        // The body is null for the GET and DELETE calls, and GsonRequest then sends no body.
        mQueue.add(new GsonRequest<>(method, mBaseUrl + path, body, responseType, errorClass, headers, listener));
    }
}
