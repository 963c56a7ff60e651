/*
 * Shows one flight, chosen by an intent extra, with its times, position, height, category, drone,
 * message log and a map of its zone. The flight document is watched in Firestore while the screen
 * is resumed. Each snapshot rebinds every view, and only the first one requests the map, whose
 * ready callback draws the zone and any warning polygons and then fits the camera. The cancel link
 * sends a deactivate request through APIClient after setting the local status to erased for future
 * flights or finished for others. mFlight is shared by the snapshot handler, the map callback and
 * cancellation, and the latter two read it without checking for null.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.prinoro.kaidu.databinding.ActivityFlightDetailBinding;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.TileProviderFactory;
import com.prinoro.kaidu.network.UpdateFlightRequest;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;
import com.prinoro.kaidu.utils.CircleManipulations;
import com.prinoro.kaidu.utils.Geo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FlightDetailActivity extends ABaseAuthActivity
        implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener, EventListener<DocumentSnapshot> {

    private static String TAG = "MainActivity";

    /**
     * Intent extra key that carries the flight's document id; onCreate closes the screen if the
     * extra is absent.
     */
    public static String EXTRA_FLIGHT_KEY = "zoneId";

    /**
     * Latest flight parsed from a Firestore snapshot; it stays null until the first snapshot
     * arrives, which is how onEvent tells the first load from later updates.
     */
    private Flight mFlight;
    private String mFlightId;

    /**
     * Data binding for the layout; it receives the flight, and the drone when one is found, on
     * each snapshot.
     */
    private ActivityFlightDetailBinding mBinding;

    private GoogleMap mMap;
    private TextView mFlightFrom;
    private TextView mFlightCreated;
    private TextView mFlightDuration;
    private TextView mCancelLink;
    private TextView mLongitudeValue;
    private TextView mLatitudeValue;
    private TextView mFlightCategoryValue;
    private TextView mFlightZoneTypeValue;
    private TextView mFlightDescriptionValue;
    private TextView mFlightHeightValue;
    private TextView mFlightRadiusValue;

    private View mFlightAuthorizationConfirmationContainer;
    /**
     * Firestore document for this flight, built once in onCreate; the registration below is
     * created in onResume and removed in onPause.
     */
    private DocumentReference mFlightRef;
    private ListenerRegistration mFlightListenerRegistration;

    /**
     * Holds the views of one log row, found once at creation, so binding a row only sets their
     * contents.
     */
    private class ZoneMessageViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView time;
        TextView title;
        TextView message;
        ImageView delimiterIcon;

        public ZoneMessageViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.flight_log_date);
            time = v.findViewById(R.id.flight_log_time);
            title = v.findViewById(R.id.flight_log_title);
            message = v.findViewById(R.id.flight_log_message);
            delimiterIcon = v.findViewById(R.id.delimiter);
        }

    }

    /**
     * Adapter for the flight's message log; onEvent replaces its whole list instead of editing it
     * in place.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<ZoneMessageViewHolder> {
        /**
         * Backing list, read by position when binding and by size for the count, so it must never
         * be null.
         */
        ArrayList<ZoneMessage> data;

        /**
         * Starts empty so the log reports zero items before the first snapshot.
         */
        public MessagesAdapter() {
            data = new ArrayList<>();
        }

        MessagesAdapter(ArrayList<ZoneMessage> dataSet) {
            this.data = dataSet;
        }

        @NonNull
        @Override
        public ZoneMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_log_item, parent, false);
            return new ZoneMessageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ZoneMessageViewHolder holder, int position) {
            ZoneMessage msg = data.get(position);
            // Date and time come from the same created value, formatted separately in the device's
            // short style.
            holder.date.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(msg.created));
            holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(msg.created));
            // Title and text are looked up by the language code of the current locale each time a
            // row is bound.
            holder.title.setText(msg.getTitle(getCurrentLocale().getLanguage(), "ui"));
            holder.message.setText(msg.getText(getCurrentLocale().getLanguage()));
            // Warnings get a red dot and every other message an orange one.
            holder.delimiterIcon.setImageResource(msg.isWarning() ? R.drawable.circle_red : R.drawable.circle_orange);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Created in onCreate before listening starts, because onEvent writes into it.
     */
    private MessagesAdapter mMessagesAdapter;

    /**
     * Map fragment from the layout; getMapAsync is called on it only for the first snapshot.
     */
    private SupportMapFragment mMapFragment;
    private TextView mFaiNumber;
    private View mFaiNumberContainer;
    private TextView mDroneNameDeleted;
    private TextView mDroneName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlightId = getIntent().getStringExtra(EXTRA_FLIGHT_KEY);
        // Without a flight id there is no document to watch, so the screen closes before any
        // layout is set.
        if (mFlightId == null) {
            finish();
            return;
        }

        // Sets the content view through data binding, and the findViewById lookups below depend on
        // this layout having been inflated.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_flight_detail);

        mFlightFrom = findViewById(R.id.flight_started_date);
        mFlightCreated = findViewById(R.id.flight_created_date);
        mFlightDuration = findViewById(R.id.duration_value);
        mCancelLink = findViewById(R.id.flight_cancel);
        mLongitudeValue = findViewById(R.id.longitude_value);
        mLatitudeValue = findViewById(R.id.latitude_value);
        mFlightCategoryValue = findViewById(R.id.flight_category);
        mFlightZoneTypeValue = findViewById(R.id.zone_type_value);
        mFlightDescriptionValue = findViewById(R.id.description_value);
        mFlightHeightValue = findViewById(R.id.height_value);
        mFlightRadiusValue = findViewById(R.id.radius_value);

        mDroneNameDeleted = findViewById(R.id.flight_drone_name_deleted);
        mDroneName = findViewById(R.id.flight_drone_name);

        mFaiNumber = findViewById(R.id.fai);
        mFaiNumberContainer = findViewById(R.id.fai_container);

        // These log-section views are captured by the adapter observer below, which shows or hides
        // them together.
        View delimiterIconTop = findViewById(R.id.delimiter_third);
        View delimiterIconBottom = findViewById(R.id.delimiter_forth);
        View logLabel = findViewById(R.id.log_label);

        RecyclerView messagesListView = findViewById(R.id.flight_log_list);

        mCancelLink.setOnClickListener(this);

        // Initialize Map Fragment
        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mMessagesAdapter = new MessagesAdapter();
        // Shows the log list, its label and both delimiters only while there is at least one
        // message, and hides all four otherwise. onEvent triggers this through
        // notifyDataSetChanged; for example, a flight with 0 messages hides all four views.
        mMessagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mMessagesAdapter.getItemCount() > 0) {
                    messagesListView.setVisibility(View.VISIBLE);
                    delimiterIconTop.setVisibility(View.VISIBLE);
                    delimiterIconBottom.setVisibility(View.VISIBLE);
                    logLabel.setVisibility(View.VISIBLE);
                } else {
                    messagesListView.setVisibility(View.GONE);
                    delimiterIconTop.setVisibility(View.GONE);
                    delimiterIconBottom.setVisibility(View.GONE);
                    logLabel.setVisibility(View.GONE);
                }
            }
        });
        messagesListView.setLayoutManager(new LinearLayoutManager(this));
        messagesListView.setAdapter(mMessagesAdapter);

        // Only the reference is built here, and listening starts in onResume.
        mFlightRef = FirebaseFirestore.getInstance()
                .collection(Flight.DB_NODE_NAME)
                .document(mFlightId);
        // The progress dialog stays up until onEvent receives its first result or error.
        showProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is added on each resume, so every return to the screen delivers a fresh
        // snapshot and rebinds the views.
        mFlightListenerRegistration = mFlightRef.addSnapshotListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener while paused means no snapshot is handled while the screen is in
        // the background.
        if (mFlightListenerRegistration != null) {
            mFlightListenerRegistration.remove();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Places the tiles from TileProviderFactory as an overlay above the hybrid base map.
        TileProvider provider = TileProviderFactory.getOsgeoWmstTileProvider();
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
        // mFlight is set here because getMapAsync is only called from onEvent after a flight was
        // parsed.
        addZoneOnTheMap(mFlight);
    }

    /**
     * Draws the flight's feature and its warning areas, then moves the camera so that all of them
     * fit on screen.
     */
    private void addZoneOnTheMap(Flight flight) {

        // Colour priority is warning over info over approved; for example, a flight with both a
        // warning and info gets the warning stroke and fill.
        int strokeColor = ContextCompat.getColor(this, flight.hasWarning() ? R.color.zone_warning_stroke
                : (flight.hasInfo() ? R.color.zone_info_stroke : R.color.zone_approved_stroke)
        );
        int fillColor = ContextCompat.getColor(this, flight.hasWarning() ? R.color.zone_warning_fill
                : (flight.hasInfo() ? R.color.zone_info_fill : R.color.zone_approved_fill));
        // The feature draws itself and returns the shape it added, which is used below for the
        // bounds; the stroke width of 8 matches the warning polygons.
        Object renderedGeometry = flight.feature.addOnMap(mMap, fillColor, 8, strokeColor);

        // Bounds start from the flight position, so the builder holds at least one point even if
        // no shape adds any.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(flight.getPosition());

        if (flight.hasWarning()) {

            for (ZoneMessage message : flight.messages) {
                if (message.isWarning()) {
                    // Each warning gets its own options, so its polygon holds only its own points.
                    PolygonOptions options = new PolygonOptions();
                    options.geodesic(true);
                    options.strokeWidth(8);
                    options.fillColor(ContextCompat.getColor(this, R.color.zone_warning_fill));
                    options.strokeColor(ContextCompat.getColor(this, R.color.zone_warning_stroke));

                    // Every warning point widens the camera bounds. A warning with no points adds
                    // neither bounds nor a polygon.
                    for (LatLng point : message.getPoints()) {
                        boundsBuilder.include(point);
                    }
                    if (message.getPoints().length > 0) {
                        options.add(message.getPoints());
                        mMap.addPolygon(options);
                    }
                }
            }

            mFlight.isActive();
        }

        // A circle adds its extent through CircleManipulations and a polygon adds its vertices;
        // any other returned shape adds nothing beyond the points collected above.
        if (renderedGeometry instanceof Circle) {
            CircleManipulations.addLatLngBoundsFromCircle((Circle) renderedGeometry, boundsBuilder);
        } else if (renderedGeometry instanceof Polygon) {
            for (LatLng point : ((Polygon) renderedGeometry).getPoints()) {
                boundsBuilder.include(point);
            }
        }
        // The 40 is padding in pixels around the bounds, so shapes are not drawn flush against the
        // map edges.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 40));
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flight_cancel) {
            cancelZone();
        }
    }

    /**
     * Marks the flight erased when it is still in the future and finished otherwise, then asks the
     * server to deactivate it. The status is changed only on the local object, and the request is
     * built from the id with deactivate set to 1. It is reached from the cancel link and from
     * CancelZoneRunnable, and both need mFlight to be loaded.
     */
    final void cancelZone() {
        if (mFlight.isFuture()) {
            mFlight.status = Zone.ZoneStatus.ERASED;
        } else {
            mFlight.status = Zone.ZoneStatus.FINISHED;
        }
        UpdateFlightRequest flightRequest = new UpdateFlightRequest(mFlight.id);
        flightRequest.deactivate = 1;

        // requestStarted shows the progress dialog, and every outcome below hides it again.
        APIClient.getInstance(this).updateFlight(flightRequest, new ResponseListener<Flight, ErrorResponse>() {
            @Override
            public void requestStarted() {
                FirebaseCrashlytics.getInstance().log(APIClient.class.toString() + ":updateFlight");
                showProgressDialog();
            }

            @Override
            public void onSuccess(Flight data) {
                hideProgressDialog();
                // The message is chosen by isFuture when the response arrives: the cancel text for
                // a future flight and the finish text otherwise.
                Toast.makeText(FlightDetailActivity.this,
                        mFlight.isFuture()
                                ? R.string.flight_detail__cancel_success
                                : R.string.flight_detail__finish_success,
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onError(VolleyError error) {
                // Records the error in Crashlytics, logs its message only when there is one, and
                // shows the same cancel or finish failure dialog as the overload below.
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
                if (error.getMessage() != null) {
                    Log.e(TAG, error.getMessage());
                }
                AlertDialogHelper.error(FlightDetailActivity.this,
                        getTitle(),
                        mFlight.isFuture()
                                ? R.string.flight_detail__cancel_failed
                                : R.string.flight_detail__finish_failed);
            }

            @Override
            public void onError(ErrorResponse error, VolleyError volleyError) {
                // Handles the same failure as above, with an ErrorResponse that this handler does
                // not read; only the VolleyError is recorded and logged.
                FirebaseCrashlytics.getInstance().recordException(volleyError);
                hideProgressDialog();
                if (volleyError.getMessage() != null) {
                    Log.e(TAG, volleyError.getMessage());
                }
                AlertDialogHelper.error(FlightDetailActivity.this,
                        getTitle(),
                        mFlight.isFuture()
                                ? R.string.flight_detail__cancel_failed
                                : R.string.flight_detail__finish_failed);
            }
        });
    }

    @Override
    public void onEvent(@Nullable DocumentSnapshot flightSnapshot, @Nullable FirebaseFirestoreException e) {
        // The first result, whether success or error, ends the initial progress dialog.
        hideProgressDialog();
        if (e != null) {
            // A listener error leaves the views as they were; only the dialog is gone.
            Log.w(TAG, "Listen failed.", e);
            return;
        }

        if (flightSnapshot != null && flightSnapshot.exists()) {
            // Captured before mFlight is overwritten, so it is true only for the first snapshot,
            // which is when the map is requested.
            boolean isInitial = mFlight == null;
            mFlight = flightSnapshot.toObject(Flight.class);
            // A document that cannot be mapped to Flight closes the screen.
            if (mFlight == null) {
                Log.e(TAG, flightSnapshot.toString());
                finish();
                return;
            }
            mBinding.setFlight(mFlight);

            setTitle(mFlight.name);

            // The drone is looked up among the signed-in user's drones; a null result is shown
            // below the same way as a deleted drone.
            final Drone drone = mAuthUser.getDrone(mFlight.getDroneId());
            if (drone != null) {
                mBinding.setDrone(drone);
            }

            mFlightFrom.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(mFlight.from));
            mFlightCreated.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(mFlight.created));

            // Splits the duration in seconds into h:m:s. For example, 3725 s gives 1 h, 62 % 60 =
            // 2 min and 3725 % 60 = 5 s, shown as 01:02:05. Hours are not wrapped, so 100 hours
            // shows as 100.
            mFlightDuration.setText(String
                    .format("%02d:%02d:%02d",
                            TimeUnit.SECONDS.toHours(mFlight.getDuration()),
                            TimeUnit.SECONDS.toMinutes(mFlight.getDuration()) % TimeUnit.HOURS.toMinutes(1),
                            mFlight.getDuration() % TimeUnit.MINUTES.toSeconds(1))
            );

            // The category number is used directly as an index into the flight_category array, so
            // it must lie within that array's range.
            mFlightCategoryValue.setText(getResources().getTextArray(R.array.flight_category)[mFlight.getFlightCategory()]);

            mLatitudeValue.setText(Geo.getFormattedCoordinatePart(mFlight.getPosition().latitude, true, this));
            mLongitudeValue.setText(Geo.getFormattedCoordinatePart(mFlight.getPosition().longitude, false, this));

            // Free text wins; a null or empty text falls back to the label at the ordinal of the
            // description type.
            if (mFlight.description.text != null && mFlight.description.text.length() != 0) {
                mFlightDescriptionValue.setText(mFlight.description.text);
            } else {
                mFlightDescriptionValue.setText(getResources().getTextArray(R.array.flight_description_type)[mFlight.description.type.ordinal()]);
            }
            // The container is only ever made visible here and never hidden, so when fai is null
            // it keeps whatever visibility it already had.
            if (mFlight.getFai() != null) {
                mFaiNumber.setText(mFlight.getFai());
                mFaiNumberContainer.setVisibility(View.VISIBLE);
            }

            // The feature type's ordinal indexes flight_path_type, so the array order must follow
            // the enum order.
            mFlightZoneTypeValue.setText(getResources().getTextArray(R.array.flight_path_type)[mFlight.feature.type.ordinal()]);

            // The cancel link is shown only for an active flight that is not in the past.
            if (!mFlight.isActive() || mFlight.isPast()) {
                mCancelLink.setVisibility(View.GONE);
            } else {
                mCancelLink.setVisibility(View.VISIBLE);
            }

            // The adapter takes the flight's own list, and notifyDataSetChanged redraws it and
            // fires the log-visibility observer. A null list keeps the previous messages on
            // screen.
            if (mFlight.messages != null) {
                mMessagesAdapter.data = mFlight.messages;
                mMessagesAdapter.notifyDataSetChanged();
            }

            // Flags the drone as missing or deleted; a later snapshot with a live drone does not
            // undo this.
            if (drone == null || drone.isDeleted()) {
                mDroneNameDeleted.setVisibility(View.VISIBLE);
                mDroneName.setTextAppearance(R.style.KaiduTheme_TextViewInactive);
            }

            // Formats the height range by its target unit. Feet and flight level show both ends in
            // that unit, and any other unit is shown as meters with feet alongside from
            // Geo.meterToFoot.
            switch (mFlight.feature.height.toUnit) {
                case FEET:
                    mFlightHeightValue.setText(getResources().getString(R.string.measurements_range,
                            getResources().getString(R.string.measurements_feet, mFlight.feature.height.from),
                            getResources().getString(R.string.measurements_feet, mFlight.feature.height.to))
                    );
                    break;
                case FL:
                    mFlightHeightValue.setText(getResources().getString(R.string.measurements_range,
                            getResources().getString(R.string.measurements_flight_level, mFlight.feature.height.from),
                            getResources().getString(R.string.measurements_flight_level, mFlight.feature.height.to))
                    );
                    break;
                default:
                    mFlightHeightValue.setText(getResources().getString(R.string.measurements_range,
                            getResources().getString(R.string.measurements_meters_feet,
                                    mFlight.feature.height.from,
                                    Geo.meterToFoot(mFlight.feature.height.from)),
                            getResources().getString(R.string.measurements_meters_feet,
                                    mFlight.feature.height.to,
                                    Geo.meterToFoot(mFlight.feature.height.to)))
                    );
                    break;
            }

            // A radius is shown only for circular features, cast to int for display; other shapes
            // hide both the value and its label.
            if (mFlight.feature.type == ZoneFeature.FeatureType.CIRCLE) {
                mFlightRadiusValue.setText(getResources().getString(R.string.measurements_meters_feet,
                        (int) mFlight.feature.radius,
                        Geo.meterToFoot(mFlight.feature.radius)
                ));
            } else {
                mFlightRadiusValue.setVisibility(View.GONE);
                findViewById(R.id.radius_label).setVisibility(View.GONE);
            }

            // The map is requested only once, so later snapshots update the text but do not redraw
            // the map or move the camera.
            if (isInitial) {
                mMapFragment.getMapAsync(this);
            }
            return;
        }
        // Reached for a null or missing document, where e is always null because errors returned
        // earlier; the screen closes.
        Log.w(TAG, "No flight was fetched.", e);
        finish();
    }
}
