/*
 * Runs the main map screen. It shows a hybrid Google map with a WMS tile overlay and draws
 * published or activated zones that two Firestore snapshot listeners stream into `onEvent`. The
 * user lays out a draft flight shape at the camera centre, sized from remote config and the stored
 * `FlightPrefs`, and submits it through `APIClient`. When one of the user's own zones is active,
 * the screen switches into flight mode with a countdown. `onCreate` only wires views and asks for
 * the map; `onMapReady`, `onResume` and `onAuthUserChanged` each try `setDataSource`, which needs
 * both the map and a loaded user. `onPause` detaches every listener and timer that `onResume`
 * attached.
 */
package com.prinoro.kaidu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.prinoro.kaidu.models.Config;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.models.WeatherData;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.CreateFlightErrorResponse;
import com.prinoro.kaidu.network.CreateFlightResponse;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.OpenWeatherClient;
import com.prinoro.kaidu.network.RestrictionInfoResponse;
import com.prinoro.kaidu.network.TileProviderFactory;
import com.prinoro.kaidu.network.UpdateFlightRequest;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;
import com.prinoro.kaidu.utils.Geo;
import com.prinoro.kaidu.utils.PermissionUtils;
import com.prinoro.maps.customshapes.Corridor;
import com.prinoro.maps.customshapes.Shape;
import com.prinoro.maps.customshapes.validators.IShapeValidationStateListener;
import com.prinoro.maps.customshapes.validators.exceptions.ValidationException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the callback target for the map, the bottom navigation, GeoJSON features,
 * location fixes, clicks, long clicks, confirm dialogs, shape validation and Firestore query
 * snapshots. Both zone queries register `this`, so their changes share one `onEvent` and one
 * `mZones` map.
 */
public class MainActivity extends ABaseAuthActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, NavigationBarView.OnItemSelectedListener,
        Layer.OnFeatureClickListener, LocationListener,
        GoogleMap.OnMapLoadedCallback, View.OnClickListener,
        GoogleMap.OnMapLongClickListener, AlertDialogHelper.AlertDialogCallback<Boolean>,
        EventListener<QuerySnapshot>, IShapeValidationStateListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    private boolean mPermissionDenied = false;
    private Location mLastLocation;
    private GoogleMap mMap;
    private MarkerManager mMarkerManager;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * The zoom bounds serve twice: as the map's min and max zoom preferences in `onMapReady`, and,
     * rounded up with `Math.ceil`, as the zoom range of both WMS tile providers (9 to 18).
     */
    private static final float MIN_ZOOM_LEVEL = 9;
    private static final float MAX_ZOOM_LEVEL = 18;
    /**
     * Limits how many of the user's upcoming zones may exist. The count query uses this same value
     * as its `limit`, so the result size can reach at most 5, and the `>=` check fires exactly
     * when 5 are found.
     */
    private static final int MAX_NUMBER_OF_FUTURE_FLIGHTS = 5;

    private FirebaseFirestore mDatabase;

    private CountDownTimer mCurrentFlightCountdown;

    private Query mZonesQuery;
    private ListenerRegistration mZonesListenerRegistration;

    private Query mNoDroneZonesQuery;
    private ListenerRegistration mNoDroneZonesListenerRegistration;

    /**
     * The three request codes let `onActivityResult` and `onRequestPermissionsResult` tell apart
     * the flight-setup screen, the location picker and the location permission prompt.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int SET_FLIGHT_PREFS_REQUEST_CODE = 0;
    private static final int LOCATION_PICK_REQUEST_CODE = 2;
    private CollectionReference mConfigRef;
    private ListenerRegistration mConfigRegistration;
    private FlightPrefs mFlightPrefs;
    private Config mConfig;
    private Shape mShape;
    private TileOverlay mTileOverlay;
    /**
     * The two providers differ only in the boolean passed to the factory. `toggleUiMode` picks
     * this one when the flight category is low altitude, and `mHighWmsTileProvider` otherwise.
     */
    private TileProvider mWmsTileProvider = TileProviderFactory.getOsgeoWmstTileProvider(
            (int) Math.ceil(MIN_ZOOM_LEVEL),
            (int) Math.ceil(MAX_ZOOM_LEVEL),
            true
    );
    private TileProvider mHighWmsTileProvider = TileProviderFactory.getOsgeoWmstTileProvider(
            (int) Math.ceil(MIN_ZOOM_LEVEL),
            (int) Math.ceil(MAX_ZOOM_LEVEL),
            false
    );
    /**
     * Starts true because `onMapReady` adds the overlay with `mWmsTileProvider`. `toggleUiMode`
     * compares it with the category's `lowAltitude()` to decide whether the overlay must be
     * swapped.
     */
    private boolean mLowTileOverlay = true;

    /**
     * Maps a zone document id to the map object that `feature.addOnMap` returned, either a
     * `Circle` or a `Polygon`. `addZoneOnTheMap` also uses it as its "already drawn" check, so an
     * id must be removed here before the zone can be redrawn.
     */
    private ArrayMap<String, Object> mZones = new ArrayMap<>();
    /**
     * Markers are keyed by the same zone ids as `mZones`, and `removeZoneFromTheMap` and
     * `cleanUpMap` take them off the map together with the geometry.
     */
    private ArrayMap<String, Marker> mZoneMarkers = new ArrayMap<>();

    /**
     * Stays true until the first location fix arrives after the map exists; that fix centres the
     * camera and sets the flag to false. `onSaveInstanceState` keeps it, so a recreated activity
     * does not jump back to the user once it has already done so.
     */
    private boolean trackLocationOnMap = true;
    private TextView mAdminMessage;
    private TextView mFlightMessage;
    private TextView mMapValidationErrorsTextView;
    private TextView mCurrentWeatherTextView;
    private TextView mLoadingWeatherTextView;
    private TextView mLabelWeatherTextView;
    private TextView mFlightCategoryTextView;
    private View mWrapperWeatherView;
    private ImageView mIconWeatherImageView;

    /**
     * `mCurrentFlight` is the user's own active zone that drives flight mode; null means plan
     * mode. `mNewFlight` is the last flight submitted from this screen, and `alertDialogCallback`
     * needs its server id.
     */
    private Flight mCurrentFlight;
    private Flight mNewFlight;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private CurrentLicense mCurrentLicense;
    /**
     * Camera target for which weather was last requested. `onCameraIdle` replaces it only after
     * the camera has moved at least 1000 m, which limits weather calls.
     */
    private LatLng mLastLocationMovedTo;
    private TextView mFutureStartTimeTextView;
    private TextView mFlightButtonTextView;
    private Locale mCurrentLocale;
    /**
     * Parses the FUA `TIME_FROM_REAL` and `TIME_TO_REAL` strings. The trailing `Z` is a quoted
     * literal, so the pattern does not read a zone from the text itself.
     */
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        // Because the pattern treats `Z` as plain text, this line is what makes the parsed times
        // UTC. Without it, the same string would be read in the device's default time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final BottomNavigationView navView = findViewById(R.id.nav_view);

        navView.setOnItemSelectedListener(this);

        mDatabase = FirebaseFirestore.getInstance();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // On first creation, the map fragment is retained across configuration changes. On
        // recreation, only the location-tracking flag saved by `onSaveInstanceState` is restored.
        if (savedInstanceState == null) {
            mapFragment.setRetainInstance(true);
        } else {
            trackLocationOnMap = savedInstanceState.getBoolean(EXTRA_TRACK_LOCATION);
        }
        // The map arrives later in `onMapReady`. Until then `mMap` is null, which is why
        // `setDataSource`, `updateLocationSelector`, `getFuaZones` and the click handlers check
        // it.
        mapFragment.getMapAsync(this);

        mMapValidationErrorsTextView = findViewById(R.id.map_validation_error);
        mCurrentWeatherTextView = findViewById(R.id.main__weather_text);
        mLoadingWeatherTextView = findViewById(R.id.main__weather_loader);
        mWrapperWeatherView = findViewById(R.id.main__weather_wrapper);
        mLabelWeatherTextView = findViewById(R.id.main__weather_label);
        mIconWeatherImageView = findViewById(R.id.main__weather_icon);
        mFutureStartTimeTextView = findViewById(R.id.flight_from_date);
        mFlightCategoryTextView = findViewById(R.id.flight_category);
        mFlightButtonTextView = findViewById(R.id.flight_button);
        mFlightMessage = findViewById(R.id.flight_request_message);
        mAdminMessage = findViewById(R.id.admin_message);

        mFlightButtonTextView.setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.go_to_my_location).setOnClickListener(this);
        findViewById(R.id.go_to_gps).setOnClickListener(this);
        findViewById(R.id.change_flight_plan_button).setOnClickListener(this);

        mCurrentLicense = mAuthUser.currentLicense;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config is fetched at most once every 5 minutes (300 seconds). The XML defaults
        // make the `getLong` and `getDouble` lookups in `updateLocationSelector` and
        // `updateConfig` return values even before any fetch completes.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // After a successful fetch and activation, `updateConfig` re-runs so that
                        // unset preferences pick up the new defaults and the draft shape is
                        // rebuilt with the new limits.
                        if (task.isSuccessful()) {
                            updateConfig();
                        }
                    }
                });

        // Only the reference is kept here. `onResume` attaches the config listener and `onPause`
        // removes it.
        mConfigRef = mDatabase.collection(Config.DB_NODE_NAME);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.change_flight_plan_button:
                startActivityForResult(FlightNewActivity.startIntent(this), SET_FLIGHT_PREFS_REQUEST_CODE);
                break;
            case R.id.flight_button:
                // With a flight in progress, the button finishes it. While that flight is still
                // upcoming, the button shows a countdown and a press does nothing.
                if (mCurrentFlight != null) {
                    if (mCurrentFlight.isFuture()) {
                        return;
                    }

                    finishFlight();
                } else if (mFlightPrefs == null
                        || mFlightPrefs.droneId == null
                        || mFlightPrefs.description == null
                        || (mFlightPrefs.description.type.requiresWritten() &&
                        (mFlightPrefs.description.text == null ||
                                mFlightPrefs.description.text.length() == 0))
                ) {
                    // Preferences count as incomplete when there is no drone, no purpose, or a
                    // purpose whose type requires written text with null or empty text. In any of
                    // these cases the setup screen opens instead of submitting, and its result
                    // comes back under `SET_FLIGHT_PREFS_REQUEST_CODE`.
                    startActivityForResult(FlightNewActivity.startIntent(this), SET_FLIGHT_PREFS_REQUEST_CODE);
                } else {
                    // The progress dialog is hidden when the limit is hit, when the count fails
                    // or when createFlight completes.
                    showProgressDialog();

                    // Limit the number of planned future flights
                    mDatabase.collection(Zone.DB_NODE_NAME)
                            .whereEqualTo("userId", mAuthUser.getUid())
                            .whereIn("status", Arrays.asList(Zone.ZoneStatus.PREPARED, Zone.ZoneStatus.PUBLISHED, Zone.ZoneStatus.ACTIVATED))
                            .whereGreaterThan("from", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
                            .limit(MAX_NUMBER_OF_FUTURE_FLIGHTS)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    // The query counts the user's zones in prepared, published or
                                    // activated status whose `from` is after the current time in
                                    // epoch seconds. Five or more blocks creation with an error;
                                    // fewer goes on to `createNewZone`. A failed count is reported
                                    // to Crashlytics and shown as a generic creation failure.
                                    if (task.isSuccessful()) {
                                        if (task.getResult().size() >= MAX_NUMBER_OF_FUTURE_FLIGHTS) {
                                            AlertDialogHelper.error(MainActivity.this,
                                                    R.string.app_name,
                                                    R.string.main__flight_creation_max_future_flights_error
                                            );

                                            hideProgressDialog();
                                        } else {
                                            createNewZone();
                                        }
                                    } else {
                                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                                        hideProgressDialog();
                                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.main__flight_creation_failed);
                                    }
                                }
                            });
                }
                break;
            case R.id.go_to_gps:
                startActivityForResult(LocationSelectorActivity.startIntent(this), LOCATION_PICK_REQUEST_CODE);
                break;
            case R.id.go_to_my_location:
                // Needs both a ready map and at least one location fix; otherwise the press is
                // ignored.
                if (mMap != null && mLastLocation != null) {
                    goToLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                }
                break;
            case R.id.reset:
                // Rebuilds the draft shape around the current camera centre, then animates the
                // bearing back to north while keeping target and zoom.
                if (mMap != null) {
                    updateLocationSelector();

                    resetMapCamera();
                }
                break;
        }
    }

    /**
     * Set after a location is picked. `goToLocation` only animates, so the shape is rebuilt once
     * the camera settles at the picked point, not at the old centre.
     */
    private boolean mUpdateLocationSelectorAfterMove = false;

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraIdle() {
        // The flag is cleared after one rebuild, so later ordinary pans leave the draft shape
        // where the user placed it.
        if (mUpdateLocationSelectorAfterMove) {
            updateLocationSelector();

            mUpdateLocationSelectorAfterMove = false;
        }

        LatLng moveTarget = mMap.getCameraPosition().target;

        if (moveTarget != null) {
            if (mLastLocationMovedTo != null) {
                // Weather is refetched only after the camera target moves at least 1000 m from the
                // last fetch point. A 600 m pan requests nothing; a 1.2 km pan fetches again. The
                // first idle always fetches, because no previous point exists.
                if (SphericalUtil.computeDistanceBetween(moveTarget, mLastLocationMovedTo) < 1000) {
                    return;
                }
            }

            mLastLocationMovedTo = moveTarget;

            updateCurrentLocationText();
        }
    }

    protected void updateCurrentLocationText() {
        if (mLastLocationMovedTo == null) {
            return;
        }

        // Requests weather for the last fetch point in the current locale's language. The loader
        // is shown while the request runs, and the result or error replaces it with the weather
        // wrapper.
        OpenWeatherClient.getInstance(this)
                .getWeather(mLastLocationMovedTo, mCurrentLocale.getLanguage(), new ResponseListener<WeatherData, ErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        mLoadingWeatherTextView.setVisibility(View.VISIBLE);
                        mWrapperWeatherView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(WeatherData weatherData) {
                        mLoadingWeatherTextView.setVisibility(View.GONE);
                        mWrapperWeatherView.setVisibility(View.VISIBLE);

                        // In plan mode with a planned start time, the weather is stamped with that
                        // start and labelled as a forecast. Otherwise it is stamped with the
                        // current time and labelled as current.
                        weatherData.setDate(mCurrentFlight == null && mFlightPrefs != null && mFlightPrefs.from != null
                                ? mFlightPrefs.from
                                : new Date()
                        );

                        if (mCurrentFlight == null && mFlightPrefs != null && mFlightPrefs.from != null) {
                            mLabelWeatherTextView.setText(R.string.main__weather_forecast);
                        } else {
                            mLabelWeatherTextView.setText(R.string.main__weather_currently);
                        }

                        if (!weatherData.hasData()) {
                            mCurrentWeatherTextView.setText(R.string.main__weather_forecast_unavailable);
                            mIconWeatherImageView.setVisibility(View.GONE);
                        } else {
                            // The icon drawable is looked up by name at runtime ("ic_weather_"
                            // plus the icon name), so each possible icon name needs a matching
                            // drawable resource.
                            @SuppressLint("DiscouragedApi") int icon_id = getResources().getIdentifier(
                                    "ic_weather_" + weatherData.getIconName(),
                                    "drawable",
                                    getPackageName()
                            );

                            mIconWeatherImageView.setImageResource(icon_id);
                            mCurrentWeatherTextView.setText(getResources().getString(
                                    R.string.main__weather_text,
                                    weatherData.getTemp(),
                                    weatherData.getDescription(),
                                    weatherData.getWindSpeed(),
                                    weatherData.getWindDirection()
                            ));
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        mLoadingWeatherTextView.setVisibility(View.GONE);
                        mWrapperWeatherView.setVisibility(View.VISIBLE);
                        mCurrentWeatherTextView.setText(R.string.main__weather_forecast_unavailable);
                    }

                    // The variant that carries an error body delegates to the plain one, so both
                    // failure paths record the error and show the same "unavailable" text.
                    @Override
                    public void onError(ErrorResponse errorResponse, VolleyError error) {
                        onError(error);
                    }
                });
    }

    protected void finishFlight() {
        if (mCurrentFlight == null) {
            return;
        }

        // The local status is set to `FINISHED` before the request. If the server then moves the
        // zone out of the published and activated statuses the listeners query, Firestore reports
        // it as `REMOVED`, and `removeZoneFromTheMap` leaves flight mode.
        mCurrentFlight.status = Zone.ZoneStatus.FINISHED;

        UpdateFlightRequest updateRequest = new UpdateFlightRequest(mCurrentFlight.id);
        updateRequest.deactivate = 1;

        APIClient.getInstance(this)
                .updateFlight(updateRequest, new ResponseListener<Flight, ErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(APIClient.class.toString().concat(":updateFlight"));
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Flight flight) {
                        Toast.makeText(MainActivity.this, R.string.flight_detail__finish_success, Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                    }
                });
    }

    /**
     * Converts a zone document off the main thread and draws it in `onPostExecute` on the UI
     * thread. The user's own documents become `Flight` objects, which `addZoneOnTheMap` needs for
     * its cast to `Flight` when it sets the current flight. Other documents become `Zone` objects,
     * and any mapping failure yields null, which is skipped.
     */
    private class AddZoneOnTheMapTask extends AsyncTask<QueryDocumentSnapshot, Void, Zone> {
        @Override
        protected Zone doInBackground(QueryDocumentSnapshot... queryDocumentSnapshots) {
            QueryDocumentSnapshot doc = queryDocumentSnapshots[0];

            if (mAuthUser.id.equals(doc.get("userId"))) {
                return doc.toObject(Flight.class);
            } else {
                try {
                    return doc.toObject(Zone.class);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(Zone zone) {
            if (zone != null) {
                addZoneOnTheMap(zone);
            }
        }
    }

    @Override
    public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
        // Both zone queries deliver here. On a listener error the event is recorded to Crashlytics
        // and the snapshot is ignored.
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        for (DocumentChange dc : querySnapshot.getDocumentChanges()) {

            // Get new document
            QueryDocumentSnapshot doc = dc.getDocument();

            // Update the zones on the map according to the type of change
            switch (dc.getType()) {
                // `ADDED` simply falls through to the draw task below the switch. `MODIFIED` first
                // removes the old geometry, with `isModified` true so flight state is kept, and
                // then redraws. `REMOVED` removes the geometry and skips the redraw with
                // `continue`.
                case ADDED:
                    break;
                case MODIFIED:
                    Log.d(TAG, "onZoneChanged:" + doc.getId());
                    if (mZones.containsKey(doc.getId())) {
                        removeZoneFromTheMap(doc, true);
                    }
                    break;
                case REMOVED:
                    Log.d(TAG, "onZoneRemoved:" + doc.getId());

                    removeZoneFromTheMap(doc, false);

                    continue;
            }

            new AddZoneOnTheMapTask().execute(doc);
        }
    }

    protected void removeZoneFromTheMap(QueryDocumentSnapshot doc, boolean isModified) {
        if (mZones.containsKey(doc.getId())) {
            Object zone = mZones.get(doc.getId());
            // Every stored geometry is treated as either a `Circle` or a `Polygon`; any object
            // that is not a `Circle` is cast to `Polygon`.
            if (zone instanceof Circle) {
                ((Circle) zone).remove();
            } else {
                ((Polygon) zone).remove();
            }

            mZones.remove(doc.getId());
        }

        if (mZoneMarkers.containsKey(doc.getId())) {
            mZoneMarkers.get(doc.getId()).remove();

            mZoneMarkers.remove(doc.getId());
        }

        // A modified zone is redrawn right after this call by `onEvent`, so the current flight
        // must not be torn down here.
        if (isModified) {
            return;
        }

        // When the removed document is the active flight, the screen returns to plan mode.
        // Preferences are reset, `updateConfig` refills zeroed values from remote config defaults,
        // and `toggleUiMode` swaps the UI and rebuilds the draft shape.
        if (mCurrentFlight != null && doc.getId().equals(mCurrentFlight.id)) {
            mCurrentFlight = null;

            mFlightPrefs.reset();

            updateConfig();

            toggleUiMode();

            hideProgressDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only `RESULT_OK` with data is handled here; cancellations and other results go to the
        // superclass.
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();

            switch (requestCode) {
                case SET_FLIGHT_PREFS_REQUEST_CODE:
                    // New preferences can change the path type or size, so the draft shape is
                    // rebuilt before the labels are refreshed.
                    mFlightPrefs = bundle.getParcelable(FlightNewActivity.EXTRA_FLIGHT_PREFS);

                    updateLocationSelector();

                    updateFlightPlanLabels();

                    break;
                case LOCATION_PICK_REQUEST_CODE:
                    // The camera animates to the picked point, and the shape follows when
                    // `onCameraIdle` sees the flag set on the next line.
                    goToLocation((LatLng) bundle.getParcelable(LocationSelectorActivity.EXTRA_PICKED_LOCATION));

                    mUpdateLocationSelectorAfterMove = true;
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @see #setCurrentDrone(Drone)
     */
    private void updateFlightPlanLabels() {
        // In flight mode, `toggleUiMode` fills these labels from the flight itself. In plan mode,
        // the planned duration in minutes is shown as hours and minutes; for example, 95 becomes 1
        // hour and 95 % 60 = 35 minutes, so "01:35".
        if (mCurrentFlight != null) {
            return;
        }

        ((TextView) findViewById(R.id.flight_time)).setText(String.format("%02d:%02d",
                TimeUnit.MINUTES.toHours(mFlightPrefs.flightTime),
                TimeUnit.MINUTES.toMinutes(mFlightPrefs.flightTime) %
                        TimeUnit.HOURS.toMinutes(1)
        ));

        String height;
        // The height unit selects the string resource. Any unit other than feet or flight level,
        // including `METER`, uses metres.
        switch (mFlightPrefs.flightHeightUnit) {
            case FEET:
                height = getResources().getString(R.string.measurements_feet, mFlightPrefs.height);
                break;
            case FL:
                height = getResources().getString(R.string.measurements_flight_level, mFlightPrefs.height);
                break;
            case METER:
            default:
                height = getResources().getString(R.string.measurements_meters, mFlightPrefs.height);
        }

        ((TextView) findViewById(R.id.flight_height)).setText(getResources().
                getString(
                        R.string.measurements_with_type,
                        height,
                        mFlightPrefs.flightHeightType == ZoneFeatureHeight.HeightType.FL
                                ? ""
                                : mFlightPrefs.flightHeightType.toString()
                ));

        ((TextView) findViewById(R.id.flight_purpose)).setText(getResources().
                getString(
                        R.string.flight_purpose_label,
                        getResources().getTextArray(R.array.flight_description_type)[mFlightPrefs.description.type.ordinal()]
                ));

        // Labels are read from string arrays by enum `ordinal()`, so each array must list entries
        // in the same order as its enum declares its constants.
        CharSequence category = getResources().getTextArray(R.array.flight_category)[mFlightPrefs.flightCategory.ordinal()];

        mFlightCategoryTextView.setText(category);

        CharSequence flightShape = getResources().getTextArray(R.array.flight_path_type)[mFlightPrefs.flightPathType.ordinal()];

        ((TextView) findViewById(R.id.flight_shape)).setText(flightShape);

        // For a planned future start, the start time is shown in the short date and time style,
        // and the weather is refreshed so its forecast date follows the new start.
        if (mFlightPrefs.isFuture()) {
            mFutureStartTimeTextView.setVisibility(View.VISIBLE);

            mFutureStartTimeTextView.setText(getResources().getString(
                    R.string.flight_plan_future_time,
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(mFlightPrefs.from)
            ));

            updateCurrentLocationText();
        } else {
            mFutureStartTimeTextView.setVisibility(View.GONE);
        }

        // When the user's drones are already loaded, the drone is looked up in memory. Otherwise
        // it is read from Firestore, either by the stored id or as the first drone with active
        // status. Without an active drone, `setCurrentDrone(null)` runs.
        if (mAuthUser.isLoadedDrones()) {
            if (mFlightPrefs.droneId != null) {
                setCurrentDrone(mAuthUser.getDrone(mFlightPrefs.droneId));
            } else {
                setCurrentDrone(mAuthUser.getOneActiveDrone());
            }
        } else {
            if (mFlightPrefs.droneId != null) {
                mDatabase.collection(User.DB_NODE_NAME)
                        .document(mAuthUser.getUid())
                        .collection(Drone.DB_NODE_NAME)
                        .document(mFlightPrefs.droneId)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                Drone drone = documentSnapshot.toObject(Drone.class);

                                setCurrentDrone(drone);
                            }
                        });
            } else {
                mDatabase.collection(User.DB_NODE_NAME)
                        .document(mAuthUser.getUid())
                        .collection(Drone.DB_NODE_NAME)
                        .whereEqualTo("status", Drone.STATUS_ACTIVE)
                        .limit(1)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                if (queryDocumentSnapshots.isEmpty()) {
                                    setCurrentDrone(null);
                                } else {
                                    Drone drone = queryDocumentSnapshots.getDocuments().get(0).toObject(Drone.class);
                                    setCurrentDrone(drone);
                                }
                            }
                        });
            }
        }
    }

    private void setCurrentDrone(Drone drone) {
        // A missing or deleted drone clears `droneId`. This makes the flight button's completeness
        // check send the user to the setup screen instead of submitting.
        if (drone == null || drone.isDeleted()) {
            ((TextView) findViewById(R.id.flight_drone_name)).setText(R.string.unknown_drone);

            mFlightPrefs.droneId = null;

            return;
        }

        mFlightPrefs.droneId = drone.id;

        ((TextView) findViewById(R.id.flight_drone_name)).setText(drone.displayName);
        ((ImageView) findViewById(R.id.flight_drone_icon)).setImageResource(drone.getIconId(this));
    }

    private void toggleUiMode() {
        Zone.FlightCategory flightCategory;

        // The category comes from the active flight when there is one, otherwise from the draft
        // preferences.
        if (mCurrentFlight != null) {
            flightCategory = mCurrentFlight.flightCategory;
        } else {
            flightCategory = mFlightPrefs.flightCategory;
        }

        // The overlay is rebuilt only when the altitude band actually changes. Before the map is
        // ready `mTileOverlay` is null, so nothing is swapped and `mLowTileOverlay` keeps its old
        // value.
        if (mTileOverlay != null && mLowTileOverlay != flightCategory.lowAltitude()) {
            mTileOverlay.remove();
            mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(flightCategory.lowAltitude() ? mWmsTileProvider : mHighWmsTileProvider));

            mLowTileOverlay = flightCategory.lowAltitude();
        }

        if (mCurrentFlight != null) {
            findViewById(R.id.flight_plan_container).setVisibility(View.VISIBLE);
            findViewById(R.id.flight_plan_change_container).setVisibility(View.GONE);
            mFutureStartTimeTextView.setVisibility(View.GONE);
            findViewById(R.id.reset).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.flight_plan)).setText(mCurrentFlight.name);

            String height;
            // The displayed height is the upper bound (`height.to`) of the flight's feature.
            // Flight level gets no height-type suffix, the same as in `updateFlightPlanLabels`.
            switch (mCurrentFlight.feature.height.toUnit) {
                case FEET:
                    height = getResources().getString(R.string.measurements_feet, mCurrentFlight.feature.height.to);
                    break;
                case FL:
                    height = getResources().getString(R.string.measurements_flight_level, mCurrentFlight.feature.height.to);
                    break;
                case METER:
                default:
                    height = getResources().getString(R.string.measurements_meters, mCurrentFlight.feature.height.to);
            }
            ((TextView) findViewById(R.id.flight_height)).setText(getResources().getString(
                            R.string.measurements_with_type,
                            height,
                            mCurrentFlight.feature.height.toType == ZoneFeatureHeight.HeightType.FL
                                    ? ""
                                    : mCurrentFlight.feature.height.toType.toString()
                    )
            );

            ((TextView) findViewById(R.id.flight_purpose)).setText(getResources().
                    getString(
                            R.string.flight_purpose_label,
                            getResources().getTextArray(R.array.flight_description_type)[mCurrentFlight.description.type.ordinal()]
                    ));

            CharSequence category = getResources().getTextArray(R.array.flight_category)[mCurrentFlight.flightCategory.ordinal()];

            mFlightCategoryTextView.setText(category);

            // The shape label indexes the same `flight_path_type` array by the feature type's
            // ordinal, so that enum must keep the same order as the preferences' path type.
            CharSequence flightShape = getResources().getTextArray(R.array.flight_path_type)[mCurrentFlight.feature.type.ordinal()];

            ((TextView) findViewById(R.id.flight_shape)).setText(flightShape);

            final TextView flightTimeText = findViewById(R.id.flight_time);

            // Any running timer is cancelled first, so only one countdown updates these views
            // after repeated `toggleUiMode` calls.
            if (mCurrentFlightCountdown != null) {
                mCurrentFlightCountdown.cancel();
            }

            if (mCurrentFlight.isFuture()) {
                mFlightButtonTextView.setBackgroundResource(R.drawable.gray_background);
                mFlightMessage.setVisibility(View.GONE);

                // For an upcoming flight, the button counts down to its start. For example,
                // 3,725,000 ms left is 62 minutes and 5 seconds, shown as 2 and 5, because whole
                // hours are dropped by the `% 60`. When the countdown ends, `toggleUiMode` runs
                // again and now takes the in-progress branch.
                mCurrentFlightCountdown = new CountDownTimer(
                        mCurrentFlight.from.getTime() - System.currentTimeMillis(),
                        1000
                ) {
                    public void onTick(long millisUntilFinished) {
                        mFlightButtonTextView.setText(getResources().getString(
                                R.string.main__pre_flight_countdown_label,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) %
                                        TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) %
                                        TimeUnit.MINUTES.toSeconds(1)
                                )
                        );
                    }

                    public void onFinish() {
                        MainActivity.this.toggleUiMode();
                    }
                }.start();
            } else {
                mFlightButtonTextView.setText(R.string.main__finish_flying);
                mFlightButtonTextView.setBackgroundResource(R.drawable.button_background);
                mFlightButtonTextView.setTextAppearance(R.style.KaiduTheme_ButtonStyle);
                mFlightMessage.setVisibility(View.GONE);

                // For a flight in progress, the time label counts down to its end. For example,
                // 5,400,000 ms left is shown as "01:30:00".
                mCurrentFlightCountdown = new CountDownTimer(
                        mCurrentFlight.getTill().getTime() - System.currentTimeMillis(),
                        1000
                ) {
                    public void onTick(long millisUntilFinished) {
                        flightTimeText.setText(String.format("%02d:%02d:%02d",

                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)
                        ));
                    }

                    // When time runs out, the status is written to Firestore directly. The zone
                    // then leaves the listened statuses, the listener reports it as removed, and
                    // the screen returns to plan mode.
                    public void onFinish() {
                        if (mCurrentFlight != null) {
                            mDatabase.collection(Zone.DB_NODE_NAME)
                                    .document(mCurrentFlight.id)
                                    .update("status", Zone.ZoneStatus.FINISHED);
                        }
                    }
                }.start();
            }

            // The drone label changes only if the flight's drone is among those already loaded for
            // the user; otherwise the previous name and icon stay.
            Drone drone = mAuthUser.getDrone(mCurrentFlight.getDroneId());

            if (drone != null) {
                ((TextView) findViewById(R.id.flight_drone_name)).setText(drone.displayName);
                ((ImageView) findViewById(R.id.flight_drone_icon)).setImageResource(drone.getIconId(this));
            }

            // Fits the camera to the flight's bounds with 80 px of padding.
            goToLocation(mCurrentFlight.getBounds());
        } else {
            if (mCurrentFlightCountdown != null) {
                mCurrentFlightCountdown.cancel();
            }

            updateFlightPlanLabels();

            mFlightButtonTextView.setText(R.string.main__start_flying);
            mFlightButtonTextView.setBackgroundResource(R.drawable.button_solid_background);
            mFlightButtonTextView.setTextAppearance(R.style.KaiduTheme_ButtonStyle_Solid);

            // The flight-request message is shown again only when the config carries one.
            // `updateConfig` sets its text, or hides it when there is none.
            if (mConfig != null && mConfig.zoneRequestMessage != null) {
                mFlightMessage.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.flight_plan_container).setVisibility(View.GONE);
            findViewById(R.id.flight_plan_change_container).setVisibility(View.VISIBLE);
            findViewById(R.id.reset).setVisibility(View.VISIBLE);
        }

        // Validation errors are cleared and the button is re-enabled. `updateLocationSelector`
        // then removes the draft shape in flight mode or builds a new one, and that shape's
        // validation callback can disable the button again.
        mMapValidationErrorsTextView.setVisibility(View.GONE);
        mFlightButtonTextView.setEnabled(true);

        updateLocationSelector();
    }

    private void createNewZone() {
        // Builds the request from the draft shape on the map and the height taken from the
        // preferences. A start time is set only for a future flight, and new zones are submitted
        // as `PUBLISHED`.
        mNewFlight = new Flight();

        mNewFlight.feature = new ZoneFeature(mShape, new ZoneFeatureHeight(mFlightPrefs));

        if (mFlightPrefs.isFuture()) {
            mNewFlight.from = mFlightPrefs.getFrom();
        }

        mNewFlight.duration = mFlightPrefs.getDuration();
        mNewFlight.status = Zone.ZoneStatus.PUBLISHED;
        mNewFlight.userId = mAuthUser.id;
        mNewFlight.setDroneId(mFlightPrefs.droneId);
        mNewFlight.flightCategory = mFlightPrefs.flightCategory;
        mNewFlight.description = mFlightPrefs.description;
        mNewFlight.insurance = mFlightPrefs.insurance;

        // The user's FAI value is attached only when the flight purpose requires it and the user
        // has one.
        if (mFlightPrefs.description.type.requiresFAI() && mAuthUser.getFai() != null) {
            mNewFlight.setFai(mAuthUser.getFai());
        }

        createFlight(mNewFlight, mFlightPrefs.authorized);
    }

    /**
     * Submits without the authorized flag; `createNewZone` calls the two-argument form with the
     * preference value instead.
     */
    private void createFlight(final Flight newFlight) {
        createFlight(newFlight, false);
    }

    private void createFlight(final Flight newFlight, boolean authorized) {
        APIClient.getInstance(this)
                .createFlight(newFlight, authorized, new ResponseListener<CreateFlightResponse, CreateFlightErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(APIClient.class.toString().concat(":createFlight"));

                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(CreateFlightResponse response) {
                        hideProgressDialog();

                        // The server id and messages are written onto the same object held in
                        // `mNewFlight`, which `alertDialogCallback` reads when the user answers a
                        // confirm dialog.
                        if (response.isSuccessful()) {
                            newFlight.id = response.zone.id;
                            newFlight.messages = response.zone.messages;

                            // Server messages for an approved flight are only shown. For a flight
                            // that is not approved, they are shown in a confirm dialog, and
                            // `alertDialogCallback` then approves it on a positive answer or
                            // deactivates it on a negative one.
                            if (response.zoneMessage.size() > 0) {
                                if (response.isApproved()) {
                                    AlertDialogHelper.error(MainActivity.this, response.zoneMessage);
                                } else {
                                    AlertDialogHelper.confirm(MainActivity.this, response.zoneMessage, MainActivity.this);
                                }
                            } else {
                                if (response.isApproved()) {
                                    Toast.makeText(
                                            MainActivity.this,
                                            newFlight.isFuture() ? R.string.main__flight_planed_success : R.string.main__flight_creation_success,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {
                                    AlertDialogHelper.confirm(
                                            MainActivity.this,
                                            R.string._warning,
                                            getResources().getString(R.string.main__flight_creation_not_approved_with_warning_title),
                                            MainActivity.this
                                    );
                                }
                            }

                            // The start time and the written description are cleared so the next
                            // flight starts immediately and asks for fresh text. The other
                            // preferences are kept for reuse.
                            mFlightPrefs.from = null;
                            mFlightPrefs.description.text = null;

                            updateFlightPlanLabels();
                        } else {
                            AlertDialogHelper.error(MainActivity.this, response.zoneMessage);
                        }
                    }

                    @Override
                    public void onError(CreateFlightErrorResponse errorResponse, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        // Server-side validation messages are shown when the error body has them;
                        // otherwise a generic message is shown, chosen by whether the flight was
                        // planned for later.
                        if (errorResponse.hasErrors()) {
                            AlertDialogHelper.error(MainActivity.this, errorResponse.getMessages());
                        } else {
                            AlertDialogHelper.error(MainActivity.this,
                                    R.string.app_name,
                                    newFlight.isFuture() ? R.string.main__flight_planed_failed : R.string.main__flight_creation_failed
                            );
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(MainActivity.this,
                                R.string.app_name,
                                newFlight.isFuture() ? R.string.main__flight_planed_failed : R.string.main__flight_creation_failed
                        );
                    }
                });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item opens its screen over this activity; `true` is returned for every item,
        // including unknown ids.
        switch (item.getItemId()) {
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_flights:
                startActivity(new Intent(this, FlightsActivity.class));
                break;
            case R.id.nav_drones:
                startActivity(new Intent(this, DronesActivity.class));
                break;
        }

        return true;
    }

    private void updateLocationSelector() {
        // In flight mode, any draft shape is taken off the map and no new one is drawn.
        if (mCurrentFlight != null) {
            if (mShape != null) {
                try {
                    mShape.remove();
                } catch (RemoteException e) {
                    // do nothing
                }
                mShape = null;
            }

            return;
        }

        if (mFlightPrefs == null || mMap == null) {
            return;
        }

        // The old shape is removed first so at most one draft is on the map. A `RemoteException`
        // from the map is ignored, and the field is cleared either way.
        if (mShape != null) {
            try {
                mShape.remove();
            } catch (RemoteException e) {
                // do nothing
            }
            mShape = null;
        }

        LatLng centerCoordinates = mMap.getCameraPosition().target;
        List<LatLng> latLngs;

        switch (mFlightPrefs.flightPathType) {
            case CIRCLE:
                mShape = new com.prinoro.maps.customshapes.Circle(this, mMap, centerCoordinates, mFlightPrefs.radius);
                break;
            case CORRIDOR:
                // The corridor runs north to south through the centre, with half the default
                // length on each side. For example, a default of 1000 m gives points 500 m north
                // (0°) and 500 m south (180°). Categories that require permission use the larger
                // authorised maximums for length and radius.
                double corridor_length = mFirebaseRemoteConfig.getDouble("flight_corridor_length_default") / 2;
                latLngs = new ArrayList<>();

                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, corridor_length, 0));
                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, corridor_length, 180));

                mShape = new Corridor(
                        this,
                        mMap,
                        mFlightPrefs.buffer,
                        100,
                        mFirebaseRemoteConfig.getLong(!mFlightPrefs.flightCategory.requiresPermission() ? "flight_corridor_length_max" : "flight_corridor_length_auth_max"),
                        mFirebaseRemoteConfig.getLong("flight_corridor_radius_min"),
                        mFirebaseRemoteConfig.getLong(!mFlightPrefs.flightCategory.requiresPermission() ? "flight_corridor_radius_max" : "flight_corridor_radius_auth_max"),
                        latLngs
                );
                break;
            case POLYGON:
                // The polygon is a square whose corners lie half the default size from the centre,
                // on the 45°, 135°, 225° and 315° bearings. For example, a default of 400 m puts
                // the corners 200 m out, giving sides of about 283 m (200·√2) aligned north-south
                // and east-west. Permission categories use the authorised maximum area.
                double polygon_size = mFirebaseRemoteConfig.getDouble("flight_polygon_size_default") / 2;
                latLngs = new ArrayList<>();

                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, polygon_size, 45));
                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, polygon_size, 135));
                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, polygon_size, 225));
                latLngs.add(SphericalUtil.computeOffset(centerCoordinates, polygon_size, 315));

                mShape = new com.prinoro.maps.customshapes.Polygon(
                        this,
                        mMap,
                        100,
                        mFirebaseRemoteConfig.getLong("flight_polygon_angle_min"),
                        mFirebaseRemoteConfig.getLong(!mFlightPrefs.flightCategory.requiresPermission() ? "flight_polygon_area_max" : "flight_polygon_area_auth_max"),
                        latLngs
                );
                break;
        }

        // From here on, every edit to the shape reports through `onValidationStateChange`, which
        // enables or greys out the flight button.
        mShape.setValidationStateListener(this);
    }

    private void resetMapCamera() {
        CameraPosition position = new CameraPosition.Builder()
                .target(mMap.getCameraPosition().target)
                .zoom(mMap.getCameraPosition().zoom)
                .bearing(0)
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    // region Map events
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraIdleListener(this);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setMinZoomPreference(MIN_ZOOM_LEVEL);
        mMap.setMaxZoomPreference(MAX_ZOOM_LEVEL);

        // The default start point is read from dimension resources as floats through `TypedValue`,
        // and the camera is placed there at zoom 14 until a location fix arrives.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.default_location_lat, typedValue, true);
        float lat = typedValue.getFloat();
        getResources().getValue(R.dimen.default_location_lng, typedValue, true);
        float lon = typedValue.getFloat();

        LatLng location = new LatLng(lat, lon);

        mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        location,
                        14
                )
        );

        googleMap.setOnMapLoadedCallback(this);

        googleMap.setOnMapLongClickListener(this);

        // Starts with the low-altitude provider, matching the initial `mLowTileOverlay` value.
        mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mWmsTileProvider));

        // The marker manager is shared with the FUA GeoJSON layers built in `getFuaZones`.
        mMarkerManager = new MarkerManager(mMap);

        setDataSource();

        enableMyLocation();
    }

    private void setDataSource() {
        // Needs both the map and a loaded user. That is why `onMapReady`, `onResume` and
        // `onAuthUserChanged` all call it and only the last prerequisite to arrive actually
        // subscribes.
        if (mMap == null || !mAuthUser.isLoaded()) {
            return;
        }

        // A non-null query means an earlier subscription ran. Its listeners are detached and all
        // drawn zones cleared, so resubscribing replays every document as added without drawing
        // duplicates or stacking listeners.
        if (mZonesQuery != null) {
            if (mZonesListenerRegistration != null) {
                mZonesListenerRegistration.remove();
            }

            if (mNoDroneZonesListenerRegistration != null) {
                mNoDroneZonesListenerRegistration.remove();
            }

            mZonesListenerRegistration = null;
            mNoDroneZonesListenerRegistration = null;

            cleanUpMap();
        }

        // Both collections are filtered to published and activated zones. A zone that moves to any
        // other status drops out of the query, and Firestore reports it as removed.
        mZonesQuery = mDatabase.collection(Zone.DB_NODE_NAME)
                .whereIn("status", Arrays.asList(
                        Zone.ZoneStatus.PUBLISHED,
                        Zone.ZoneStatus.ACTIVATED
                ));

        mZonesListenerRegistration = mZonesQuery.addSnapshotListener(this);

        mNoDroneZonesQuery = mDatabase.collection(Zone.DB_NO_DRONE_NODE_NAME)
                .whereIn("status", Arrays.asList(
                        Zone.ZoneStatus.PUBLISHED,
                        Zone.ZoneStatus.ACTIVATED
                ));

        mNoDroneZonesListenerRegistration = mNoDroneZonesQuery.addSnapshotListener(this);
    }

    /**
     * Handler and runnable form a one-minute poll: each run fetches FUA zones and reposts itself
     * after 60000 ms. `onResume` starts it when `BuildConfig.LOAD_FUA` is set, and `onPause`
     * removes the pending post.
     */
    private Handler fuaZonesUpdaterHandler = new Handler();
    private Runnable fuaZonesUpdaterRunnable = new Runnable() {
        @Override
        public void run() {
            getFuaZones();

            fuaZonesUpdaterHandler.postDelayed(this, 60000);
        }
    };

    private GeoJsonLayer mFuaLayer;

    private void getFuaZones() {
        if (mMap == null) {
            return;
        }

        APIClient.getInstance(this).getFuaZones(new ResponseListener<JsonObject, ErrorResponse>() {
                @Override
                public void requestStarted() {
                    FirebaseCrashlytics.getInstance().log(APIClient.class.toString().concat(":gettingFUA"));
                }

                @Override
                public void onSuccess(JsonObject object) {
                    // The previous layer is taken off the map before the new response replaces it,
                    // so a refresh does not stack layers.
                    if (mFuaLayer != null && mFuaLayer.isLayerOnMap()) {
                        mFuaLayer.removeLayerFromMap();
                    }

                    try {
                        // `GeoJsonLayer` takes an `org.json` object, so the Gson object is
                        // converted through its string form. If parsing fails, the old layer stays
                        // removed and this refresh ends.
                        mFuaLayer = new GeoJsonLayer(mMap, new JSONObject(object.toString()), mMarkerManager, null, null, null);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().log("Failed to parse FUA GeoJSON to JSONObject");

                        return;
                    }

                    Date currentDate = new Date();

                    GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
                    polygonStyle.setStrokeWidth(5);
                    polygonStyle.setZIndex(0);
                    polygonStyle.setPolygonFillColor(ContextCompat.getColor(MainActivity.this, R.color.zone_warning_fill));
                    polygonStyle.setStrokeColor(ContextCompat.getColor(MainActivity.this, R.color.zone_warning_stroke));

                    // Keep only FUA zones that are active now by their real activation times; zones without such times or with unparsable ones are removed.
                    ArrayList<GeoJsonFeature> toRemove = new ArrayList<>();
                    // For example, a feature with only `TIME_TO_REAL` in the past is dropped,
                    // while one with only `TIME_FROM_REAL` in the past is kept and styled.
                    for (GeoJsonFeature feature : mFuaLayer.getFeatures()) {
                        String fuaFromDateTime = feature.getProperty("TIME_FROM_REAL");
                        String fuaToDateTime = feature.getProperty("TIME_TO_REAL");

                        if (fuaFromDateTime == null && fuaToDateTime == null) {
                            toRemove.add(feature);

                            continue;
                        }

                        try {
                            Date fuaFrom = fuaFromDateTime != null
                                    ? dateFormat.parse(fuaFromDateTime)
                                    : null;

                            Date fuaTo = fuaToDateTime != null
                                    ? dateFormat.parse(fuaToDateTime)
                                    : null;

                            if ((fuaFrom != null && currentDate.compareTo(fuaFrom) < 0) ||
                                    (fuaTo != null && currentDate.compareTo(fuaTo) > 0)) {
                                toRemove.add(feature);

                                continue;
                            }
                        } catch (ParseException e) {
                            FirebaseCrashlytics.getInstance().log("Failed to parse FUA zones's dates");

                            toRemove.add(feature);

                            continue;
                        }

                        feature.setPolygonStyle(polygonStyle);
                    }

                    // Features are collected during the loop and removed afterwards, so the
                    // layer's feature collection is not changed while it is being iterated.
                    for (GeoJsonFeature feature : toRemove) {
                        mFuaLayer.removeFeature(feature);
                    }

                    mFuaLayer.addLayerToMap();
                }

            @Override
            public void onError(ErrorResponse errorResponse, VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);

                // An authentication failure triggers a reload of the user from the server.
                if (error instanceof AuthFailureError) {
                    mAuthUser.refreshUserFromRemote();
                }
            }

            @Override
            public void onError(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
    }

    @Override
    public void onFeatureClick(Feature feature) {
    }

    private void cleanUpMap() {
        // Markers and geometries are taken off the map inside the loop, and both maps are cleared
        // only after it, so the map being iterated is not modified.
        for (Map.Entry<String, Object> entry: mZones.entrySet()) {
            if (mZoneMarkers.containsKey(entry.getKey())) {
                mZoneMarkers.get(entry.getKey()).remove();
            }

            if (mZones.containsKey(entry.getKey())) {
                Object zone = mZones.get(entry.getKey());

                if (zone instanceof Circle) {
                    ((Circle) zone).remove();
                } else {
                    ((Polygon) zone).remove();
                }
            }
        }

        mZoneMarkers.clear();
        mZones.clear();
    }

    private void checkForWarning() {
        // Acts only when the active flight carries a warning. Dismissing the dialog runs
        // `finishFlight`.
        if (mCurrentFlight == null || !mCurrentFlight.hasWarning()) {
            return;
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                finishFlight();
            }
        };

        // Without server messages a generic cancellation text is shown; otherwise the flight's own
        // messages are listed.
        if (mCurrentFlight.messages.isEmpty()) {
            AlertDialogHelper.error(MainActivity.this,
                    R.string.notification_ActiveZoneCancelled_title,
                    R.string.notification_ActiveZoneCancelled_body,
                    action
            );
        } else {
            AlertDialogHelper.error(MainActivity.this,
                    R.string.notification_ActiveZoneCancelled_title,
                    mCurrentFlight.messages,
                    action,
                    false
            );
        }
    }

    @Override
    protected void onFlightUpdateReceive(final String action, final String zoneId, final ZoneMessage message) {
        super.onFlightUpdateReceive(action, zoneId, message);

        // While an active flight exists, updates are ignored unless that flight is already past,
        // in which case its status is first set to `FINISHED` in Firestore.
        if (mCurrentFlight != null) {
            if (!mCurrentFlight.isPast()) {
                return;
            }

            mDatabase.collection(Zone.DB_NODE_NAME)
                    .document(mCurrentFlight.id)
                    .update("status", Zone.ZoneStatus.FINISHED);
        }

        mDatabase.collection(Zone.DB_NODE_NAME)
                .document(zoneId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Flight flight = documentSnapshot.toObject(Flight.class);

                        if (flight == null) {
                            return;
                        }

                        // An already drawn zone becomes the current flight when it is active,
                        // `isFuture(60000)` is false (the same one-minute margin `addZoneOnTheMap`
                        // uses) and no flight is current. A zone not yet drawn is passed to
                        // `addZoneOnTheMap`.
                        if (mZones.containsKey(zoneId)) {
                            if (flight.isActive() && !flight.isFuture(60000) && mCurrentFlight == null) {
                                setCurrentFlight(flight);
                            }
                        } else {
                            addZoneOnTheMap(flight);
                        }
                    }
                });
    }

    @Override
    public void onMapLoaded() {
        // Once the map has finished loading, the draft shape is rebuilt at the real camera centre.
        updateLocationSelector();
    }
    // endregion

    // region GPS received events
    protected synchronized void buildGoogleApiClient() {
        // A client built before (in onResume, before the map existed) stops its updates first, so
        // onPause removes the only callback that is registered.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The last known location is applied at once. It can be null, which `onLocationChanged`
        // ignores.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        onLocationChanged(location);
                    }
                });

        // Fixes are requested every second, balanced for power. `Looper.myLooper()` makes the
        // callback run on the calling thread's looper, which is the main thread in these lifecycle
        // paths.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location);
                }
            }
        };
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                Looper.myLooper()
        );
    }
    // endregion

    // region Google Play Services Lifecycle

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before `onResume`, so it still sees the flight from the previous visit and re-fits
        // the camera to it.
        if (mCurrentFlight != null) {
            goToLocation(mCurrentFlight.getBounds());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The current flight is cleared here. It is set again when the user's own active zone is
        // redrawn from the listener (addZoneOnTheMap → setCurrentFlight).
        mCurrentLocale = getCurrentLocale();
        mCurrentFlight = null;

        // Polling starts with an immediate fetch and then repeats every minute until `onPause`.
        if (BuildConfig.LOAD_FUA) {
            fuaZonesUpdaterHandler.post(fuaZonesUpdaterRunnable);
        }

        // With a loaded user, the last used preferences become the draft, the listeners are
        // attached and the UI is set to plan mode. Otherwise a progress dialog stays up until
        // `onAuthUserChanged` hides it.
        if (mAuthUser.isLoaded()) {
            mFlightPrefs = mAuthUser.lastUsedFlightPrefs;

            setDataSource();

            toggleUiMode();
        } else {
            showProgressDialog();
        }

        // Without permission, the user is asked. With permission but no client yet, one is built.
        // Otherwise updates resume with the request and callback that `onPause` detached.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(
                    this,
                    LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    true
            );
        } else if (mFusedLocationClient == null ||
                mLocationCallback == null ||
                mLocationRequest == null) {
            buildGoogleApiClient();
        } else {
            mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper()
            );
        }

        mConfigRegistration = mConfigRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null) {
                    FirebaseCrashlytics.getInstance().recordException(error);

                    return;
                }

                // An empty config collection clears the config, which hides the admin and
                // flight-request messages in `updateConfig`.
                if (value == null || value.isEmpty()) {
                    mConfig = null;
                } else {
                    mConfig = new Config(value);
                }

                updateConfig();
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The locale is refreshed for weather text. `onCameraIdle` refetches only if the camera
        // has also moved at least 1000 m from the last fetch point.
        mCurrentLocale = getCurrentLocale();
        onCameraIdle();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every registration is removed and nulled so no Firestore, location or FUA callback
        // reaches the paused screen. `onResume` attaches fresh ones.
        if (mZonesListenerRegistration != null) {
            mZonesListenerRegistration.remove();

            mZonesListenerRegistration = null;
        }

        if (mNoDroneZonesListenerRegistration != null) {
            mNoDroneZonesListenerRegistration.remove();

            mNoDroneZonesListenerRegistration = null;
        }

        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }

        if (mConfigRegistration != null) {
            mConfigRegistration.remove();

            mConfigRegistration = null;
        }

        fuaZonesUpdaterHandler.removeCallbacks(fuaZonesUpdaterRunnable);
    }

    /**
     * Bundle key for `trackLocationOnMap`, read back in `onCreate`.
     */
    private static final String EXTRA_TRACK_LOCATION = "trackLocation";

    /**
     * Saves whether the map should still follow the user's location.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_TRACK_LOCATION, trackLocationOnMap);
    }

    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(
                    this,
                    LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    true
            );
        } else {
            // Works only once the map exists, so `onMapReady` and a granted permission both route
            // here. The built-in location button is hidden because the layout supplies its own
            // `go_to_my_location` button.
            if (mMap != null) {
                buildGoogleApiClient();

                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
            mPermissionDenied = false;
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // The flag is reset so the dialog appears once per denial, not on every later fragment
            // resume.
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    // endregion

    @Override
    public void onAuthUserChanged(AuthUser user) {
        super.onAuthUserChanged(user);
        // Runs when the user loads or changes. It takes that user's last preferences and rebuilds
        // the shape, labels and listeners, then calls `updateConfig`, which fills unset values and
        // rebuilds once more before the progress dialog from `onResume` is hidden.
        mFlightPrefs = user.lastUsedFlightPrefs;

        updateLocationSelector();

        updateFlightPlanLabels();

        setDataSource();

        updateConfig();

        hideProgressDialog();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // The latest fix is kept for the `go_to_my_location` button, even when the camera does not
        // move.
        mLastLocation = location;

        // Before the map exists the camera stays; a later fix moves it.
        if (trackLocationOnMap && mMap != null) {
            goToLocation(location.getLatitude(), location.getLongitude());

            // Only the first fix moves the camera; later fixes leave the user's panning alone.
            trackLocationOnMap = false;
        }
    }

    private void updateTitleLocation(LatLng coordinates) {
        // Writes the coordinates into the weather text view, with the latitude and longitude parts
        // each formatted by `Geo`; `true` marks the latitude part.
        mCurrentWeatherTextView.setText(getResources().getString(
                R.string.main__title_coordinates,
                Geo.getFormattedCoordinatePart(coordinates.latitude, true, MainActivity.this),
                Geo.getFormattedCoordinatePart(coordinates.longitude, false, MainActivity.this))
        );
    }

    private void goToLocation(double lat, double lon) {
        goToLocation(new LatLng(lat, lon));
    }

    private void goToLocation(LatLng coordinates) {
        // Keeps the current zoom and resets the bearing to north. Like the other overloads it
        // animates and needs a ready map.
        CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(coordinates)
                .zoom(mMap.getCameraPosition().zoom)
                .bearing(0)
                .build()
        );

        goToLocation(center);
    }

    private void goToLocation(LatLngBounds bounds) {
        // Fits the bounds inside the map view with 80 px of padding on each side.
        CameraUpdate center = CameraUpdateFactory.newLatLngBounds(bounds, 80);

        goToLocation(center);
    }

    private void goToLocation(CameraUpdate cameraUpdate) {
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onValidationStateChange(boolean isValid, List<ValidationException> exceptions) {
        // An invalid shape shows the error view and greys out and disables the flight button; a
        // valid shape restores the solid button.
        mMapValidationErrorsTextView.setVisibility(isValid ? View.GONE : View.VISIBLE);
        mFlightButtonTextView.setEnabled(isValid);
        mFlightButtonTextView.setBackgroundResource(
                isValid
                        ? R.drawable.button_solid_background
                        : R.drawable.gray_background
        );

        if (!isValid) {
            // Only the first validation error is shown, and its message id is used as a string
            // resource.
            ValidationException error = exceptions.get(0);

            if (error != null) {
                mMapValidationErrorsTextView.setText(error.getMessageId());
            }
        }
    }

    @Override
    public void onMapLongClick(@NonNull final LatLng latLng) {
        // The restriction query uses the altitude band of the active flight when there is one,
        // otherwise that of the draft preferences.
        Zone.FlightCategory flightCategory;

        if (mCurrentFlight != null) {
            flightCategory = mCurrentFlight.flightCategory;
        } else {
            flightCategory = mFlightPrefs.flightCategory;
        }

        APIClient.getInstance(this)
                .getRestrictions(
                        latLng,
                        getCurrentLocale().getLanguage(),
                        flightCategory.lowAltitude(),
                        new ResponseListener<RestrictionInfoResponse, ErrorResponse>() {
                            @Override
                            public void requestStarted() {
                                FirebaseCrashlytics.getInstance().log(APIClient.class.toString().concat(":gettingRestrictions"));
                            }

                            @Override
                            public void onSuccess(RestrictionInfoResponse response) {
                                // Restriction items are shown in a dialog on success. Any server
                                // errors are joined with newlines into the Crashlytics log and a
                                // generic toast is shown; an empty result shows its own toast.
                                if (response.success()) {
                                    AlertDialogHelper.restrictionInfo(MainActivity.this, response.items, R.string.main__restrictions_title);
                                }

                                if (response.errors != null && response.errors.length > 0) {
                                    FirebaseCrashlytics.getInstance().log(String.valueOf(Arrays.stream(response.errors).reduce((first, second) -> first + "\n" + second)));

                                    Toast.makeText(MainActivity.this, R.string._generic_fail_message, Toast.LENGTH_LONG).show();
                                } else if (response.items == null || response.items.length == 0) {
                                    Toast.makeText(MainActivity.this, R.string.main__restrictions_empty, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse, VolleyError error) {
                                FirebaseCrashlytics.getInstance().recordException(error);

                                if (error instanceof AuthFailureError) {
                                    mAuthUser.refreshUserFromRemote();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                FirebaseCrashlytics.getInstance().recordException(error);
                            }
                        });
    }

    private void addZoneOnTheMap(final Zone zone) {
        // Already drawn ids are skipped, so a zone is redrawn only after `removeZoneFromTheMap`
        // has dropped it.
        if (mZones.containsKey(zone.id)) {
            return;
        }

        Date nowDate = new Date();
        Date nowDateOffset;
        Date nowDateExtended;

        // The default window is the next 5 seconds (`nowDateOffset`) and the next 60 seconds
        // (`nowDateExtended`).
        Calendar c = Calendar.getInstance();
        c.setTime(nowDate);
        c.add(Calendar.SECOND, 5);
        nowDateOffset = c.getTime();
        c.add(Calendar.SECOND, 55);
        nowDateExtended = c.getTime();


        // With an active flight or a draft, both limits become that flight's end time instead, so
        // zones starting any time before the user's own flight ends are drawn.
        if (mCurrentFlight != null) {
            nowDateOffset = mCurrentFlight.getTill();
            nowDateExtended = nowDateOffset;
        } else if (mFlightPrefs != null) {
            nowDateOffset = mFlightPrefs.getTill();
            nowDateExtended = nowDateOffset;
        }

        // A zone is drawn when it is active, has not ended (FUA zones are exempt), starts by the
        // offset or is the user's own drone zone, and starts by the extended limit. For example,
        // with no flight and no draft, another pilot's zone starting in 30 s is hidden, the user's
        // own zone starting in 30 s is shown, and the user's own zone starting in 10 minutes is
        // hidden.
        if (zone.isActive() &&
                (zone.getTill().compareTo(new Date()) >= 0 || zone.type == Zone.ZoneType.FUA) && (
                zone.from.compareTo(nowDateOffset) <= 0 ||
                        (zone.type == Zone.ZoneType.DRONE_ZONE && zone.userId.equals(mAuthUser.id))
        ) &&
                zone.from.compareTo(nowDateExtended) <= 0) {
            int fillColor;
            int strokeColor;

            // Drone zones are coloured by priority: a warning first, then info, then the default
            // other-pilot colour. FUA zones use their own colours, or warning colours while
            // published. Every other type uses the no-drone colours.
            switch (zone.type) {
                case DRONE_ZONE:
                    fillColor = ContextCompat.getColor(this, zone.hasWarning() ? R.color.zone_warning_fill : (zone.hasInfo() ? R.color.zone_info_fill : R.color.zone_other_drone_fill));
                    strokeColor = ContextCompat.getColor(this, zone.hasWarning() ? R.color.zone_warning_stroke : (zone.hasInfo() ? R.color.zone_info_stroke : R.color.zone_other_drone_stroke));

                    // The user's own active zone that starts within a minute gets approved colours
                    // unless it has a warning or info, and becomes the current flight. This is
                    // also where the loading dialog closes.
                    if (zone.userId.equals(mAuthUser.id) && zone.isActive() && !zone.isFuture(TimeUnit.MINUTES.toMillis(1))) {
                        fillColor = ContextCompat.getColor(this, zone.hasWarning() ? R.color.zone_warning_fill : (zone.hasInfo() ? R.color.zone_info_fill : R.color.zone_approved_fill));
                        strokeColor = ContextCompat.getColor(this, zone.hasWarning() ? R.color.zone_warning_stroke : (zone.hasInfo() ? R.color.zone_info_stroke : R.color.zone_approved_stroke));

                        setCurrentFlight((Flight)zone);

                        hideProgressDialog();
                    }
                    break;
                case FUA:
                    fillColor = ContextCompat.getColor(this, R.color.zone_fua_fill);
                    strokeColor = ContextCompat.getColor(this, R.color.zone_fua_stroke);

                    if (zone.status == Zone.ZoneStatus.PUBLISHED) {
                        fillColor = ContextCompat.getColor(this, R.color.zone_warning_fill);
                        strokeColor = ContextCompat.getColor(this, R.color.zone_warning_stroke);
                    }
                    break;
                case NO_DRONE_ZONE:
                default:
                    fillColor = ContextCompat.getColor(this, R.color.zone_no_drone_fill);
                    strokeColor = ContextCompat.getColor(this, R.color.zone_no_drone_stroke);
                    break;
            }

            // The rendered `Circle` or `Polygon` is stored under the zone id with a stroke width
            // of 8, so it can be removed later by id.
            Object renderedGeometry = zone.feature.addOnMap(mMap, fillColor, 8, strokeColor, false);

            mZones.put(zone.id, renderedGeometry);
        }
    }

    private void setCurrentFlight(Flight flight) {
        // Every change of current flight goes through `toggleUiMode`, so the UI mode, timers and
        // overlay follow the new flight.
        mCurrentFlight = flight;

        toggleUiMode();
    }

    @Override
    public void alertDialogCallback(Boolean isPositive) {
        // Answers the confirm dialogs shown after `createFlight`. It has nothing to update until
        // the server has returned the new flight's id.
        if (mNewFlight == null || mNewFlight.id == null) {
            return;
        }

        UpdateFlightRequest updateRequest = new UpdateFlightRequest(mNewFlight.id);

        // A positive answer approves the submitted flight; a negative one deactivates it. A
        // success toast appears only for approval.
        if (isPositive) {
            updateRequest.approve = 1;
        } else {
            updateRequest.deactivate = 1;
        }

        APIClient.getInstance(this)
                .updateFlight(updateRequest, new ResponseListener<Flight, ErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(APIClient.class.toString().concat(":updateFlight"));

                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Flight flight) {
                        if (isPositive) {
                            Toast.makeText(MainActivity.this, flight.isFuture() ? R.string.main__flight_planed_success : R.string.main__flight_creation_success, Toast.LENGTH_LONG).show();
                        }

                        hideProgressDialog();
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);

                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);

                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                    }
                });
    }

    protected void updateConfig() {
        Locale currentLocale = getCurrentLocale();

        // The admin message is shown in the current locale's language when the config has one;
        // otherwise it is cleared and hidden.
        if (mConfig != null && mConfig.adminMessage != null) {
            mAdminMessage.setText(mConfig.adminMessage.getText(currentLocale.getLanguage()));
            mAdminMessage.setVisibility(View.VISIBLE);
        } else {
            mAdminMessage.setText("");
            mAdminMessage.setVisibility(View.GONE);
        }

        if (mConfig != null && mConfig.zoneRequestMessage != null) {
            mFlightMessage.setText(mConfig.zoneRequestMessage.getText(currentLocale.getLanguage()));

            // The flight-request message is shown only in plan mode, because `toggleUiMode` hides
            // it during a flight.
            if (mCurrentFlight == null) {
                mFlightMessage.setVisibility(View.VISIBLE);
            }
        } else {
            mFlightMessage.setText("");
            mFlightMessage.setVisibility(View.GONE);
        }

        if (mFlightPrefs == null) {
            return;
        }

        // Fill unset flight preferences with remote config defaults
        mFlightPrefs.buffer = mFlightPrefs.buffer == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_corridor_radius_default") : mFlightPrefs.buffer;
        mFlightPrefs.flightTime = mFlightPrefs.flightTime == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_time_default") : mFlightPrefs.flightTime;
        mFlightPrefs.height = mFlightPrefs.height == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_height_default") : mFlightPrefs.height;
        mFlightPrefs.radius = mFlightPrefs.radius == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_radius_default") : mFlightPrefs.radius;

        // The shape and labels are rebuilt afterwards so they use the filled-in sizes.
        updateLocationSelector();

        updateFlightPlanLabels();
    }

    /**
     * Builds an explicit intent for opening this screen.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
}
