/*
 * Lets the user fill in the parameters of a new flight (drone, start time, radius, heights,
 * duration, buffer, category, description and path type) and returns them as a FlightPrefs to the
 * calling activity. onCreate works on a copy of the user's last-used prefs, wires the spinners and
 * starts a remote-config fetch. setValues reads the current limits, merges them with what the user
 * already typed or saved, and has init redraw every numeric row with a fresh validator. onResume
 * reloads the user's active drones from Firestore into the drone spinner. The save flag mIsActive
 * is shared state: setActive raises or lowers it, the per-row validators lower it on a bad value,
 * and the save menu item copies the values into the prefs only while it is still true.
 */
package com.prinoro.kaidu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.utils.AlertDialogHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles clicks on the date label, its clear button, the add-drone button and the category info
 * link through onClick.
 */
public class FlightNewActivity extends ABaseAuthActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the saved FlightPrefs are returned to the caller with
     * RESULT_OK.
     */
    public static final String EXTRA_FLIGHT_PREFS = "flight_prefs";

    /**
     * Keys into the values map. init also stores each key as the tag of its row's EditText, so the
     * validator knows which entry to write.
     */
    private static final String TIME_KEY       = "time";
    private static final String HEIGHT_KEY     = "height";
    private static final String HEIGHT_MIN_KEY = "height_min";
    private static final String RADIUS_KEY     = "radius";
    private static final String BUFFER_KEY     = "buffer";

    private static HashMap<String, Integer> configDefaults = new HashMap<>();

    /**
     * Category currently chosen in the category spinner. The description adapter reads it to grey
     * out and disable description types that this category does not allow.
     */
    private Zone.FlightCategory mCurrentFlightCategory;

    /**
     * Current number for each of the five rows. setValues clamps it, and a validator overwrites it
     * with an accepted entry. Save reads from here, not from the text fields, so a rejected entry
     * leaves the last accepted number in place.
     */
    private HashMap<String, Integer> values        = new HashMap<>();
    private ArrayList<Integer>       valuesToConvert = new ArrayList<>();

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Every EditText passed to init, each carrying a FlightParamsTextChangeWatcher as its focus
     * listener. updateUI walks this list to recheck all rows.
     */
    private ArrayList<EditText>  mInputs             = new ArrayList<>();
    /**
     * Chosen start time, or null for a flight that starts now. refreshDate copies it into the
     * working prefs.
     */
    private Date                 flightDate          = null;
    private Spinner              mDronesList         = null;
    private Spinner              mFlightHeightTypeSpinner = null;
    private Spinner              mFlightHeightUnitSpinner = null;
    private Spinner              mFlightCategoriesSpinner = null;
    private Spinner              mFlightDescriptionSpinner = null;
    private EditText             mDescription;
    private FlightDescriptionTypesAdapter mFlightDescriptionTypesAdapter;
    private Spinner              mFlightPathSpinner = null;
    /**
     * Working copy that this screen edits. It replaces the user's last-used prefs only on a
     * successful save.
     */
    private FlightPrefs          mCurrentFlightPrefs;
    private DronesAdapter        mDronesAdapter     = null;
    private ArrayList<Drone>     mDrones            = new ArrayList<>();
    private SwitchCompat         mSpecialCategoryAgree;
    private SwitchCompat         mInsuranceAgree;
    /**
     * True only while the form passes every check. Save does nothing while it is false.
     */
    private boolean              mIsActive          = false;
    /**
     * True while the chosen category requires permission. While it is true, setValues reads the
     * auth_max limits and init offers the AMSL labels and units.
     */
    private boolean              mUseSpecialParams  = false;

    /**
     * Weight cap for categories that do not require permission. A selected drone at or above it
     * blocks save.
     */
    int     mMaxOpenCatWeight;
    Drone   mSelectedDrone;

    /**
     * Selects which numeric row init sets up; each value picks its own label, key, units and
     * bounds.
     */
    private enum InitRow {
        RADIUS, HEIGHT, HEIGHT_MIN, TIME, BUFFER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_flight);

        // The drone spinner starts empty and is filled by the Firestore query in onResume.
        mDronesList     = findViewById(R.id.drone_list);
        // The prefs are a copy of the user's last-used instance, so edits made on this screen reach
        // mAuthUser.lastUsedFlightPrefs only when saved.
        Parcel prefsCopy = Parcel.obtain();
        mAuthUser.lastUsedFlightPrefs.writeToParcel(prefsCopy, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        prefsCopy.setDataPosition(0);
        mCurrentFlightPrefs = FlightPrefs.CREATOR.createFromParcel(prefsCopy);
        // Returns the parcel to the pool once the copy exists; the copy does not depend on it.
        prefsCopy.recycle();
        mDronesAdapter  = new DronesAdapter();
        mDronesList.setAdapter(mDronesAdapter);

        TextView dateEl = findViewById(R.id.date_time_picker);
        dateEl.setOnClickListener(this);
        // A saved start time is shown here. When it is null, the label keeps its layout text until
        // refreshDate runs.
        flightDate = mCurrentFlightPrefs.from;

        if (flightDate != null) {
            dateEl.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(flightDate));
            findViewById(R.id.date_time_picker_clear).setEnabled(true);
        }

        findViewById(R.id.date_time_picker_clear).setOnClickListener(this);
        findViewById(R.id.add_drone).setOnClickListener(this);
        findViewById(R.id.category_link).setOnClickListener(this);

        // The last entry of the weight range array is taken as the cap. For an array of 250, 900,
        // 4000, 25000 the cap would be 25000.
        int[] weightRanges = getResources().getIntArray(R.array.drone_subcategories_range);
        mMaxOpenCatWeight = weightRanges[weightRanges.length-1];

        mSpecialCategoryAgree = findViewById(R.id.special_category_checkbox);
        // Toggling the permission agreement rechecks the whole form, so the save state and the
        // checkbox error follow it at once.
        mSpecialCategoryAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateUI();
            }
        });

        mInsuranceAgree = findViewById(R.id.insurance_checkbox);
        // Pre-filled from the user's profile and read back only on save.
        mInsuranceAgree.setChecked(mAuthUser.hasLiabilityInsurance);

        mDescription = findViewById(R.id.description);
        // Leaving the description field rechecks the form, which may flag an empty text. Entering
        // the field clears the error so the user can type.
        mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (!isFocused) {
                    updateUI();
                } else {
                    ((EditText) view).setError(null);
                }
            }
        });

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch interval is set to five minutes.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Until a fetch activates, getLong and getString return the bundled defaults, so setValues
        // can run right away below.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // A successful fetch rereads the limits and redraws every row with the new values. On
        // failure the rows keep the default limits.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            setValues();
                        }
                    }
                });

        // setup AGL/AMSL spinner
        setValues();
        // The height type spinner chooses how height is measured. Its position maps directly to a
        // HeightType ordinal, so the flight_height_type array must follow the enum order.
        mFlightHeightTypeSpinner = findViewById(R.id.height_type_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.flight_height_type, android.R.layout.simple_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mFlightHeightTypeSpinner.setAdapter(adapter); // set the adapter to provide layout of rows and content
        mFlightHeightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Types that need units show the unit row. FL is not a unit choice there, so a
                // leftover FL falls back to meters. Types without units hide the row and pin the
                // unit to FL.
                if (ZoneFeatureHeight.HeightType.requiresUnits(position)) {
                    findViewById(R.id.height_unit_container).setVisibility(View.VISIBLE);

                    if (mCurrentFlightPrefs.flightHeightUnit == ZoneFeatureHeight.HeightUnit.FL) {
                        mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.METER;
                    }

                    mFlightHeightUnitSpinner.setSelection(mCurrentFlightPrefs.flightHeightUnit.ordinal());

                } else {
                    findViewById(R.id.height_unit_container).setVisibility(View.GONE);
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.FL;
                }

                // The unit may have changed, and the height minimum depends on it
                // (flight_height_min_fl for FL), so limits and labels are redrawn.
                setValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved height type; its listener then sets up the unit row to match.
        mFlightHeightTypeSpinner.setSelection(mCurrentFlightPrefs.flightHeightType.ordinal());

        // setup height unit spinner
        mFlightHeightUnitSpinner = findViewById(R.id.height_unit_spinner);
        ArrayAdapter<CharSequence> heightUnitAdapter = ArrayAdapter.createFromResource(this,
                R.array.flight_height_units, android.R.layout.simple_list_item_1);
        heightUnitAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mFlightHeightUnitSpinner.setAdapter(heightUnitAdapter);
        mFlightHeightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Under the FL height type the unit stays FL whatever row is chosen. Otherwise the
                // position is used as a HeightUnit ordinal, so the flight_height_units array must
                // follow the enum order.
                if (mCurrentFlightPrefs.flightHeightType != ZoneFeatureHeight.HeightType.FL) {
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.values()[position];
                } else {
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.FL;
                }

                // Redraws the rows so labels, prefix or suffix, and the min-height limit match the
                // new unit.
                setValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With the FL type the unit spinner is not restored from the prefs. Instead both height
        // rows get the FL prefix directly.
        if (mCurrentFlightPrefs.flightHeightType != ZoneFeatureHeight.HeightType.FL) {
            mFlightHeightUnitSpinner.setSelection(mCurrentFlightPrefs.flightHeightUnit.ordinal());

        } else {
            setHeightUnits(ZoneFeatureHeight.HeightUnit.FL, findViewById(R.id.height));
            setHeightUnits(ZoneFeatureHeight.HeightUnit.FL, findViewById(R.id.height_min));
        }

        mFlightCategoriesSpinner = findViewById(R.id.flight_category_list);
        // Each position maps to a FlightCategory ordinal through the adapter's getItem.
        mFlightCategoriesSpinner.setAdapter(new FlightCategoriesAdapter(this, R.array.flight_category));
        mFlightCategoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // isChanged is true only when the selection crosses between a permission and a
                // non-permission category. Moving between two non-permission categories leaves the
                // limits alone, while moving from one to a permission category switches setValues
                // to the auth_max keys.
                boolean isChanged = false;

                if (Zone.FlightCategory.requiresPermission(position)) {
                    mSpecialCategoryAgree.setVisibility(View.VISIBLE);
                    // Every switch to a permission category unchecks the agreement, so the user
                    // must confirm it again for that choice.
                    mSpecialCategoryAgree.setChecked(false);
                    isChanged = !mUseSpecialParams;
                    mUseSpecialParams = true;

                } else {
                    mSpecialCategoryAgree.setVisibility(View.GONE);
                    isChanged = mUseSpecialParams;
                    mUseSpecialParams = false;
                }

                if (isChanged) {
                    mFlightCategoriesSpinner.requestFocusFromTouch();
                    // Crossing categories resets the unit to meters before the limits are reread,
                    // so the height minimum is taken from flight_height_min rather than the FL
                    // key.
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.METER;
                    setValues();
                }

                if (Zone.FlightCategory.allowsHeightType(position)) {
                    findViewById(R.id.height_type_container).setVisibility(View.VISIBLE);

                } else {
                    // Categories without a height type choice hide the row and force AGL in
                    // meters.
                    findViewById(R.id.height_type_container).setVisibility(View.GONE);
                    mFlightHeightTypeSpinner.setSelection(ZoneFeatureHeight.HeightType.AGL.ordinal(), true);
                    mFlightHeightUnitSpinner.setSelection(ZoneFeatureHeight.HeightUnit.METER.ordinal());
                }

                // make sure the the current selected description is allowed with the selected flight category
                if (((Zone.FlightDescriptionType) mFlightDescriptionSpinner.getSelectedItem())
                        .notAllowedForFlightCategory(position)) {
                    mFlightDescriptionSpinner.setSelection(Zone.FlightDescriptionType.defaultForFlightCategory(position));
                }

                // Stored before notifyDataSetChanged, so the description adapter greys and
                // disables items using the new category.
                mCurrentFlightCategory = (Zone.FlightCategory) mFlightCategoriesSpinner.getSelectedItem();
                mFlightDescriptionTypesAdapter.notifyDataSetChanged();

                // Only categories that need a minimum height show that row. Save checks it against
                // the height only for those categories.
                if (Zone.FlightCategory.requiresMinHeight(position)) {
                    findViewById(R.id.height_min).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.height_min).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no saved category, the spinner stays on its first item.
        if (mCurrentFlightPrefs.flightCategory != null) {
            mFlightCategoriesSpinner.setSelection(mCurrentFlightPrefs.flightCategory.ordinal());
        }

        // Description types come from the flight_description_type array, with positions mapped to
        // FlightDescriptionType ordinals.
        mFlightDescriptionSpinner = findViewById(R.id.description_spinner);
        mFlightDescriptionTypesAdapter = new FlightDescriptionTypesAdapter(this, R.array.flight_description_type);
        mFlightDescriptionSpinner.setAdapter(mFlightDescriptionTypesAdapter);
        mFlightDescriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only types that need written text show the free-text field. updateUI treats a
                // visible but blank field as invalid.
                if (Zone.FlightDescriptionType.requiresWritten(position)) {
                    mDescription.setVisibility(View.VISIBLE);

                } else {
                    mDescription.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved description type. The saved text is kept only for types that need
        // written text; for the others the field is emptied.
        if (mCurrentFlightPrefs.description != null) {
            mFlightDescriptionSpinner.setSelection(mCurrentFlightPrefs.description.type.ordinal());

            if (Zone.FlightDescriptionType.requiresWritten(mCurrentFlightPrefs.description.type.ordinal())) {
                mDescription.setText(mCurrentFlightPrefs.description.text);

            } else {
                mDescription.setText(null);
            }
        }

        // The path type decides which of the radius and buffer rows are shown. Both rows are still
        // set up and clamped by setValues while hidden.
        mFlightPathSpinner = findViewById(R.id.path_type_spinner);
        mFlightPathSpinner.setAdapter(new FlightPathTypesAdapter(this, R.array.flight_path_type));
        mFlightPathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (Zone.FlightPathType.requiresRadius(position)) {
                    findViewById(R.id.radius).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.radius).setVisibility(View.GONE);
                }

                if (Zone.FlightPathType.requiresBuffer(position)) {
                    findViewById(R.id.buffer).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.buffer).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no saved path type, the spinner stays on its first item.
        if (mCurrentFlightPrefs.flightPathType != null) {
            mFlightPathSpinner.setSelection(mCurrentFlightPrefs.flightPathType.ordinal());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a drone added through add_drone shows up when the user comes
        // back. Only drones whose status is active are fetched.
        FirebaseFirestore.getInstance()
                .collection(AuthUser.DB_NODE_NAME)
                .document(mAuthUser.getUid())
                .collection(Drone.DB_NODE_NAME)
                .whereEqualTo("status", Drone.STATUS_ACTIVE)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // The adapter holds this same list, so clearing it also empties the
                            // adapter before it is refilled.
                            mDrones.clear();

                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // use only drones with a weight set
                                Drone drone = document.toObject(Drone.class);
                                // Drones without a weight are left out. Save compares the selected
                                // drone's weight against the open-category cap.
                                if (drone != null && drone.getWeight() != 0) {
                                    mDrones.add(drone);
                                    mDronesAdapter.setItems(mDrones);
                                    mDronesAdapter.notifyDataSetChanged();

                                    // The saved drone is selected only while the spinner reports
                                    // no selection, so it does not override a position that is
                                    // already set.
                                    if (drone.id.equals(mCurrentFlightPrefs.droneId) && mDronesList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                                        mDronesList.setSelection(mDrones.indexOf(drone));
                                    }
                                }
                            }

                            // Switches between the spinner and the add-drone button once the list
                            // is complete.
                            updateDroneSpinner();

                        } else {
                            // A failed query leaves the previous list shown and is reported to
                            // Crashlytics.
                            FirebaseCrashlytics.getInstance().recordException(task.getException());
                        }
                    }
                });
    }

    /**
     * Reads each row's limits from remote config, fills unset prefs with config defaults, then
     * stores in values a number clamped into range, preferring an entry already made on this
     * screen over the prefs. It ends by redrawing all rows. It runs at start, after a successful
     * fetch, and on every height type, unit or category change.
     */
    private void setValues() {
        // The maximum radius, height and corridor switch to the auth keys while a permission
        // category is chosen. The minimums do not, except that the height minimum depends on the
        // unit.
        int flightRadiusMax = (int) mFirebaseRemoteConfig.getLong(
                mUseSpecialParams ? "flight_radius_auth_max" : "flight_radius_max");
        int flightRadiusMin = (int) mFirebaseRemoteConfig.getLong("flight_radius_min");

        int flightHeightMax = (int) mFirebaseRemoteConfig.getLong(
                mUseSpecialParams ? "flight_height_auth_max" : "flight_height_max");
        int flightHeightMin = (int) mFirebaseRemoteConfig.getLong(
                mCurrentFlightPrefs.flightHeightUnit == ZoneFeatureHeight.HeightUnit.FL ? "flight_height_min_fl" : "flight_height_min");

        int flightTimeMin = (int) mFirebaseRemoteConfig.getLong("flight_time_min");
        int flightTimeMax = (int) mFirebaseRemoteConfig.getLong("flight_time_max");

        int flightCorridorMax = (int) mFirebaseRemoteConfig.getLong(
                mUseSpecialParams ? "flight_corridor_radius_auth_max" : "flight_corridor_radius_max");
        int flightCorridorMin = (int) mFirebaseRemoteConfig.getLong("flight_corridor_radius_min");

        // A zero in the prefs means unset, so the config default replaces it. heightMin gets no
        // default and is lifted to the height minimum by the clamp below.
        mCurrentFlightPrefs.buffer = mCurrentFlightPrefs.buffer == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_corridor_radius_default") : mCurrentFlightPrefs.buffer;
        mCurrentFlightPrefs.flightTime = mCurrentFlightPrefs.flightTime == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_time_default") : mCurrentFlightPrefs.flightTime;
        mCurrentFlightPrefs.height = mCurrentFlightPrefs.height == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_height_default") : mCurrentFlightPrefs.height;
        mCurrentFlightPrefs.radius = mCurrentFlightPrefs.radius == 0 ? (int) mFirebaseRemoteConfig.getLong("flight_radius_default") : mCurrentFlightPrefs.radius;
        // Clamp example with a radius range of 50 to 500: a typed 800 is stored as 500, and a
        // saved 20 as 50.
        values.put(RADIUS_KEY, Math.max(flightRadiusMin, Math.min(values.containsKey(RADIUS_KEY) ? values.get(RADIUS_KEY) : mCurrentFlightPrefs.radius, flightRadiusMax)));
        values.put(HEIGHT_KEY, Math.max(flightHeightMin, Math.min(values.containsKey(HEIGHT_KEY) ? values.get(HEIGHT_KEY) : mCurrentFlightPrefs.height, flightHeightMax)));
        // The minimum height uses the same range as the height itself. Save then requires it to be
        // strictly lower.
        values.put(HEIGHT_MIN_KEY, Math.max(flightHeightMin, Math.min(values.containsKey(HEIGHT_MIN_KEY) ? values.get(HEIGHT_MIN_KEY) : mCurrentFlightPrefs.heightMin, flightHeightMax)));
        // Time, entered or saved, is not clamped. Anything outside the range falls back to the
        // minimum: with range 5 to 30, a saved 45 becomes 5, not 30.
        int flightTime = values.containsKey(TIME_KEY) ? values.get(TIME_KEY) : mCurrentFlightPrefs.flightTime;
        values.put(TIME_KEY, (flightTime <= flightTimeMax && flightTime >= flightTimeMin) ? flightTime : flightTimeMin);
        // The buffer, too, takes an entry already made on this screen over the prefs, and is then
        // clamped.
        values.put(BUFFER_KEY, Math.max(flightCorridorMin, Math.min(values.containsKey(BUFFER_KEY) ? values.get(BUFFER_KEY) : mCurrentFlightPrefs.buffer, flightCorridorMax)));

        // Every row is redrawn, shown or hidden, so all five keys always hold a number by the time
        // save reads them.
        init(findViewById(R.id.radius), InitRow.RADIUS, flightRadiusMin, flightRadiusMax);
        init(findViewById(R.id.height_min), InitRow.HEIGHT_MIN, flightHeightMin, flightHeightMax);
        init(findViewById(R.id.height), InitRow.HEIGHT, flightHeightMin, flightHeightMax);
        init(findViewById(R.id.time), InitRow.TIME, flightTimeMin, flightTimeMax);
        init(findViewById(R.id.buffer), InitRow.BUFFER, flightCorridorMin, flightCorridorMax);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flight_new, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save first runs updateUI, so mIsActive reflects every row, the description and the
     * agreement. Then it checks the drone weight and the minimum height and copies everything into
     * the prefs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            updateUI();
            mSelectedDrone = (Drone) mDronesList.getSelectedItem();

            // Without a permission category, a drone at or above the cap is refused. With a cap of
            // 25000, a drone of exactly 25000 is refused because the test is at-or-above.
            if (!((Zone.FlightCategory) mFlightCategoriesSpinner.getSelectedItem()).requiresPermission()
                && mSelectedDrone != null && mSelectedDrone.getWeight() >= mMaxOpenCatWeight) {

                AlertDialogHelper.error(this,
                        R.string._generic_fail_message,
                        R.string.new_flight__drone_weight_exceeds_limit_error);

            } else if (mIsActive) {
                // Reached only when every check in updateUI passed.
                Zone.FlightCategory category = (Zone.FlightCategory) mFlightCategoriesSpinner.getSelectedItem();

                if (category.requiresMinHeight()) {
                    // The height must be strictly above the minimum height. With both at 120, the
                    // error is set on the min-height field and the screen stays open.
                    if (values.get(HEIGHT_KEY) <= values.get(HEIGHT_MIN_KEY)) {
                        EditText input = findViewById(R.id.height_min).findViewById(R.id.param_value);
                        input.setError(getResources().getString(R.string.new_flight__height_min_error));
                        return super.onOptionsItemSelected(item);

                    } else {
                        mCurrentFlightPrefs.heightMin = values.get(HEIGHT_MIN_KEY);
                    }

                } else {
                    // Categories without a minimum height always store 0.
                    mCurrentFlightPrefs.heightMin = 0;
                }

                // updateUI lowers mIsActive when the drone adapter is empty, so this branch runs
                // only with drones listed.
                mSelectedDrone = (Drone) mDronesList.getSelectedItem();
                mCurrentFlightPrefs.droneId    = mSelectedDrone.id;
                mCurrentFlightPrefs.radius     = values.get(RADIUS_KEY);
                mCurrentFlightPrefs.flightTime = values.get(TIME_KEY);
                mCurrentFlightPrefs.height     = values.get(HEIGHT_KEY);
                mCurrentFlightPrefs.buffer     = values.get(BUFFER_KEY);
                mCurrentFlightPrefs.flightCategory = category;
                mCurrentFlightPrefs.flightPathType = (Zone.FlightPathType) mFlightPathSpinner.getSelectedItem();
                // Type and unit are read from the spinner positions and stored as the matching
                // enum values.
                mCurrentFlightPrefs.flightHeightType = ZoneFeatureHeight.HeightType.values()[mFlightHeightTypeSpinner.getSelectedItemPosition()];

                if (mCurrentFlightPrefs.flightHeightType == ZoneFeatureHeight.HeightType.FL) {
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.FL;

                } else {
                    mCurrentFlightPrefs.flightHeightUnit = ZoneFeatureHeight.HeightUnit.values()[mFlightHeightUnitSpinner.getSelectedItemPosition()];
                }

                // The description text is stored even when the field is hidden for the chosen
                // type.
                mCurrentFlightPrefs.description = new Flight.ZoneDescription(
                        (Zone.FlightDescriptionType) mFlightDescriptionSpinner.getSelectedItem(),
                        mDescription.getText().toString());

                mCurrentFlightPrefs.authorized     = mSpecialCategoryAgree.isChecked();
                mCurrentFlightPrefs.insurance      = mInsuranceAgree.isChecked();

                // Only here does the edited copy replace the user's last-used prefs.
                mAuthUser.lastUsedFlightPrefs = mCurrentFlightPrefs;

                Intent data = new Intent();
                data.putExtra(EXTRA_FLIGHT_PREFS, mCurrentFlightPrefs);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_time_picker:
                // c gives the pickers their starting values and, captured by the listeners, also
                // collects the final date and time.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                final int minute = c.get(Calendar.MINUTE);

                // Computed once, when the picker opens. Seconds are zeroed in the chosen time, so
                // if the picker opens at 12:30:02, choosing 12:30 gives 12:30:00, which is
                // rejected. If it opens at 12:30:00.5, the same choice passes.
                final long today = System.currentTimeMillis() - 1000;

                DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_DeviceDefault_Dialog_Alert, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(view.getContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                                // Sets every field from the two dialogs, with seconds at 0.
                                c.set(year, month, dayOfMonth, hourOfDay, minuteOfHour, 0);

                                if (c.getTimeInMillis() < today) {
                                    Toast.makeText(FlightNewActivity.this, R.string.new_flight__time_error, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Accepted only if not in the past; refreshDate then shows it and
                                // writes it into the prefs.
                                flightDate = c.getTime();
                                refreshDate();
                            }
                        }, hour, minute, android.text.format.DateFormat.is24HourFormat(view.getContext()));

                        timePickerDialog.show();
                    }
                }, year, month, day);
                // The date picker allows days from today up to 12 months ahead. Hours cannot be
                // limited there, which is why the chosen time is checked in onTimeSet.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() + 1000);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MONTH,12);
                Date maxDate = calendar.getTime();
                dialog.getDatePicker().setMaxDate(maxDate.getTime());
                dialog.show();
                break;

            case R.id.date_time_picker_clear:
                // Clearing means the flight starts now. refreshDate writes null into the prefs and
                // shows the 'now' label.
                flightDate = null;
                refreshDate();
                break;

            case R.id.add_drone:
                // The new drone appears on return, because onResume reloads the list.
                startActivity(DroneAddActivity.startIntent(this));
                break;

            case R.id.category_link:
                openUrl(R.string.flight_categories_info_url);
                break;
        }
    }

    /**
     * Fills one numeric row: the label with its range, the number from values, the key tag the
     * validator writes to, and units. It then attaches a new validator bounded by minVal and
     * validMax. It runs again on every setValues call, replacing the previous text, filters and
     * validator of the same views.
     */
    private void init(View rowView, InitRow type, int minVal, int maxVal) {
        TextView label = rowView.findViewById(R.id.param_label);
        EditText val = rowView.findViewById(R.id.param_value);
        TextInputLayout valContainer = rowView.findViewById(R.id.param_value_container);
        // upper bound used for validating the entered value
        int validMax = maxVal;

        switch (type) {
            case TIME:
                int time = values.get(TIME_KEY);
                String timeTitle = getResources().getString(R.string.new_flight__time_label, minVal, maxVal);
                label.setText(timeTitle);
                val.setText(String.valueOf(time));
                val.setTag(TIME_KEY);
                valContainer.setSuffixText(getResources().getString(R.string.measurements_min_short));
                break;

            case HEIGHT:
                int labelRes;
                // overflowMax becomes the displayed and validated upper bound for height. For the
                // AMSL labels it is 3048 in meters, stays 10000 in feet, and equals maxVal for FL.
                // Without a permission category it is always maxVal.
                int overflowMax = (mUseSpecialParams ? 10000 : 3048);
                int unitRes;

                if (mUseSpecialParams) {
                    switch (mCurrentFlightPrefs.flightHeightUnit) {
                        case FL:
                            labelRes = R.string.new_flight__height_amsl_fl_label;
                            unitRes = R.string.measurements_flight_level;
                            overflowMax = maxVal;
                            break;
                        case METER:
                            labelRes = R.string.new_flight__height_amsl_label;
                            unitRes = R.string.measurements_meters;
                            overflowMax = 3048;
                            break;
                        case FEET:
                            labelRes = R.string.new_flight__height_amsl_label;
                            unitRes = R.string.measurements_feet;
                            break;
                        default:
                            labelRes = R.string.new_flight__height_label;
                            unitRes = R.string.measurements_meters;
                            overflowMax = maxVal;
                    }

                } else {
                    labelRes = R.string.new_flight__height_label;
                    unitRes = R.string.measurements_meters;
                    overflowMax = maxVal;
                }
                // The validator checks against this bound rather than maxVal.
                validMax = overflowMax;

                // Allows as many characters as the bound has digits. A bound of 3048 allows four,
                // and 10000 allows five.
                InputFilter.LengthFilter filter = new InputFilter.LengthFilter(
                        String.valueOf(overflowMax).length());
                val.setFilters(new InputFilter[]{filter});
                // Both bounds are formatted with the unit string before being put into the label.
                label.setText(getResources().getString(
                        labelRes,
                        getResources().getString(unitRes, minVal),
                        getResources().getString(unitRes, overflowMax)
                ));
                val.setText(String.valueOf(values.get(HEIGHT_KEY)));
                valuesToConvert.add(rowView.getId());
                val.setTag(HEIGHT_KEY);
                // The FL unit puts its text as a prefix, while other units use a suffix; see
                // setHeightUnits.
                setHeightUnits(mCurrentFlightPrefs.flightHeightUnit, rowView);
                break;

            // Same bounds and units as the height row, with the min-height labels and key.
            case HEIGHT_MIN:
                overflowMax = (mUseSpecialParams ? 10000 : 3048);

                if (mUseSpecialParams) {
                    switch (mCurrentFlightPrefs.flightHeightUnit) {
                        case FL:
                            labelRes = R.string.new_flight__height_min_amsl_fl_label;
                            unitRes = R.string.measurements_flight_level;
                            overflowMax = maxVal;
                            break;
                        case METER:
                            labelRes = R.string.new_flight__height_min_amsl_label;
                            unitRes = R.string.measurements_meters;
                            overflowMax = 3048;
                            break;
                        case FEET:
                            labelRes = R.string.new_flight__height_min_amsl_label;
                            unitRes = R.string.measurements_feet;
                            break;
                        default:
                            labelRes = R.string.new_flight__height_min_label;
                            unitRes = R.string.measurements_meters;
                            overflowMax = maxVal;
                    }

                } else {
                    labelRes = R.string.new_flight__height_min_label;
                    unitRes = R.string.measurements_meters;
                    overflowMax = maxVal;
                }
                validMax = overflowMax;

                filter = new InputFilter.LengthFilter(String.valueOf(overflowMax).length());
                val.setFilters(new InputFilter[]{filter});
                label.setText(getResources().getString(
                        labelRes,
                        getResources().getString(unitRes, minVal),
                        getResources().getString(unitRes, overflowMax)
                ));
                val.setText(String.valueOf(values.get(HEIGHT_MIN_KEY)));
                valuesToConvert.add(rowView.getId());
                val.setTag(HEIGHT_MIN_KEY);
                setHeightUnits(mCurrentFlightPrefs.flightHeightUnit, rowView);
                break;

            // Radius and buffer use maxVal directly and always show a meters suffix.
            case RADIUS:
                label.setText(getResources().getString(R.string.new_flight__radius_label, minVal, maxVal));
                val.setText(String.valueOf(values.get(RADIUS_KEY)));
                val.setTag(RADIUS_KEY);
                valuesToConvert.add(rowView.getId());
                valContainer.setSuffixText(getResources().getString(R.string.measurements_meters_short));
                break;

            case BUFFER:
                int buffer = values.get(BUFFER_KEY);
                label.setText(getResources().getString(R.string.new_flight__buffer_label, minVal, maxVal));
                val.setText(String.valueOf(buffer));
                val.setTag(BUFFER_KEY);
                valContainer.setSuffixText(getResources().getString(R.string.measurements_meters_short));
                break;
        }

        // The validator is attached as the focus listener and not added as a TextWatcher. Checks
        // therefore run when the field loses focus and when updateUI walks mInputs, which reads
        // the watcher back through getOnFocusChangeListener.
        val.setOnFocusChangeListener(new FlightParamsTextChangeWatcher(val, minVal, validMax));
        mInputs.add(val);
    }

    /**
     * Checks one numeric field against its range and writes an accepted number into values under
     * the field's tag.
     */
    private class FlightParamsTextChangeWatcher implements TextWatcher, View.OnFocusChangeListener {
        boolean _ignore = false;
        protected int mMinVal;
        protected int mMaxVal;
        protected TextView mInput;

        FlightParamsTextChangeWatcher(
                TextView input,
                int minVal,
                int maxVal) {

            mMinVal = minVal;
            mMaxVal = maxVal;
            mInput  = input;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (_ignore) {
                return;
            }

            validate(editable.toString());
        }

        /**
         * Empty text only sets an error and returns false. Non-numeric or out-of-range text sets
         * an error, clears mIsActive and returns false. An in-range number is stored under the
         * tag. With a range of 5 to 30, "12" stores 12, while "45" and "abc" fail and leave the
         * previous number in values.
         */
        private boolean validate(String value) {
            String valueKey = (String) mInput.getTag();

            if (value.length() < 1) {
                mInput.setError(getResources().getString(R.string.new_flight__flight_empty_param_error));
                return false;
            }

            try {
                int val = Integer.parseInt(value);

                if (val > mMaxVal || val < mMinVal) {
                    mInput.setError(getResources().getString(R.string.new_flight__flight_param_error));
                    mIsActive = false;
                    return false;
                }

                values.put(valueKey, val);

            } catch (NumberFormatException e) {
                mInput.setError(getResources().getString(R.string.new_flight__flight_param_error));
                mIsActive = false;
                return false;
            }

            return true;
        }

        @Override
        public void onFocusChange(View view, boolean isFocused) {
            if (isFocused) {
                mInput.setError(null);

            } else {
                validate(mInput.getText().toString());
            }
        }

        /**
         * Rechecks the current text with the same side effects as validate, including storing a
         * valid number.
         */
        public boolean isValid() {
            return validate(mInput.getText().toString());
        }
    }

    /**
     * Decides whether the form can be saved and shows the errors for the description and the
     * agreement. It then lets each numeric row lower the result.
     */
    private void updateUI() {
        boolean isActive = true;
        // && binds tighter than ||. The form is blocked with no drones, with a visible but blank
        // description, or with a visible but unchecked agreement.
        if (mDronesAdapter.isEmpty() ||
            mDescription.getVisibility() == View.VISIBLE && mDescription.getText().toString().trim().length() <= 0 ||
            mSpecialCategoryAgree.getVisibility() == View.VISIBLE && !mSpecialCategoryAgree.isChecked()) {
            isActive = false;
        }

        // Sets the flag and the save item from the checks above. The loop below can then only keep
        // it true or lower it.
        setActive(isActive);

        // Text of only spaces counts as empty because it is trimmed.
        if (mDescription.getText().toString().trim().length() == 0 && mDescription.getVisibility() == View.VISIBLE) {
            mDescription.setError(getResources().getString(R.string.new_flight__description_error));

        } else {
            mDescription.setError(null);
        }

        if (mSpecialCategoryAgree.getVisibility() == View.VISIBLE && !mSpecialCategoryAgree.isChecked()) {
            mSpecialCategoryAgree.setError(getResources().getString(R.string.new_flight__flight_category_checkbox_error));

        } else {
            mSpecialCategoryAgree.setError(null);
        }

        // isValid runs for every row, so each invalid row shows its own error. mIsActive stays
        // true only if all of them pass.
        for (EditText input : mInputs) {
            FlightParamsTextChangeWatcher watcher = (FlightParamsTextChangeWatcher) input.getOnFocusChangeListener();
            mIsActive = watcher.isValid() & mIsActive;
        }
    }

    /**
     * Shows the drone spinner, or the add drone button when there are no drones.
     */
    private void updateDroneSpinner() {
        if (mDronesAdapter.isEmpty()) {
            mDronesList.setVisibility(View.GONE);
            findViewById(R.id.add_drone).setVisibility(View.VISIBLE);

        } else {
            mDronesList.setVisibility(View.VISIBLE);
            findViewById(R.id.add_drone).setVisibility(View.GONE);
        }
    }

    /**
     * Enables the save item and stores the flag only when the value changes, so repeated calls
     * with the same value do nothing.
     */
    private void setActive(boolean isActive) {
        if (mIsActive == isActive) {
            return;
        }

        findViewById(R.id.save).setEnabled(isActive);
        mIsActive = isActive;
    }

    /**
     * Writes the chosen date into the working prefs and updates the label. null shows the 'now'
     * text and disables the clear button.
     */
    private void refreshDate() {
        mCurrentFlightPrefs.from = flightDate;

        TextView dateEl = findViewById(R.id.date_time_picker);

        if (flightDate != null) {
            dateEl.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(flightDate));
            findViewById(R.id.date_time_picker_clear).setEnabled(true);

        } else {
            findViewById(R.id.date_time_picker_clear).setEnabled(false);
            dateEl.setText(getResources().getString(R.string.new_flight__time_now));
        }
    }

    /**
     * Meters is the default branch, so METER, and any unit other than FEET or FL, gets the meters
     * suffix. FL clears the suffix and shows its text as a prefix instead.
     */
    private void setHeightUnits(ZoneFeatureHeight.HeightUnit heightUnitValue, View view) {
        TextInputLayout heightEl = view.findViewById(R.id.param_value_container);

        switch (heightUnitValue) {
            default:
                heightEl.setPrefixText(null);
                heightEl.setSuffixText(getResources().getString(R.string.measurements_meters_short));
                break;

            case FEET:
                heightEl.setPrefixText(null);
                heightEl.setSuffixText(getResources().getString(R.string.measurements_feet_short));
                break;

            case FL:
                heightEl.setSuffixText(null);
                heightEl.setPrefixText(getResources().getString(R.string.measurements_flight_level_short));
                break;
        }
    }

    public static Intent startIntent(Context context) {
        return new Intent(context, FlightNewActivity.class);
    }

    /**
     * Titles come from the resource array and descriptions from remote config. Position i maps to
     * FlightCategory.values()[i], so the array must follow the enum order.
     */
    private class FlightCategoriesAdapter extends BaseAdapter implements SpinnerAdapter {
        private CharSequence[] titles;
        private List<CharSequence> descriptions = new ArrayList<>();

        public FlightCategoriesAdapter(Context context, @ArrayRes int titles) {
            this.titles = context.getResources().getTextArray(titles);

            for (int i = 0; i < this.titles.length; i++) {
                // Each key is "flight_category_" plus the lower-cased category name, so a category
                // X reads flight_category_x. The descriptions are read once, when the adapter is
                // built in onCreate.
                descriptions.add(mFirebaseRemoteConfig.getString("flight_category_" + Zone.FlightCategory.values()[i].toString().toLowerCase()));
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return Zone.FlightCategory.values()[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The closed spinner shows the title with its description, while the drop-down shows
            // titles only.
            View root = View.inflate(viewGroup.getContext(), R.layout.spinner_flight_category_item, null);
            TextView titleText = root.findViewById(R.id.title);
            TextView descriptionText = root.findViewById(R.id.description);
            titleText.setText(titles[i]);
            descriptionText.setText(descriptions.get(i));
            return root;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
            TextView text = root.findViewById(android.R.id.text1);
            text.setText(titles[i]);
            return root;
        }
    }

    /**
     * Maps positions to FlightDescriptionType ordinals and uses mCurrentFlightCategory to mark
     * types the category does not allow.
     */
    private class FlightDescriptionTypesAdapter extends BaseAdapter implements SpinnerAdapter {
        private CharSequence[] titles;

        public FlightDescriptionTypesAdapter(Context context, @ArrayRes int titles) {
            this.titles = context.getResources().getTextArray(titles);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return Zone.FlightDescriptionType.values()[i];
        }

        /**
         * Disabled positions cannot be picked from the drop-down. getDropDownView greys out the
         * same positions.
         */
        @Override
        public boolean isEnabled(int position) {
            return !mCurrentFlightCategory.notAllowedForFlightDescriptionType(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
            TextView text = root.findViewById(android.R.id.text1);
            text.setText(titles[i]);
            return root;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
            TextView text = root.findViewById(android.R.id.text1);
            text.setText(titles[i]);

            if (mCurrentFlightCategory.notAllowedForFlightDescriptionType(i)) {
                text.setTextColor(Color.GRAY);
            }

            return root;
        }
    }

    /**
     * Maps positions to FlightPathType ordinals, with the same plain title in the closed view and
     * the drop-down.
     */
    private class FlightPathTypesAdapter extends BaseAdapter implements SpinnerAdapter {
        private CharSequence[] titles;

        public FlightPathTypesAdapter(Context context, @ArrayRes int titles) {
            this.titles = context.getResources().getTextArray(titles);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return Zone.FlightPathType.values()[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
            TextView text = root.findViewById(android.R.id.text1);
            text.setText(titles[i]);
            return root;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
            TextView text = root.findViewById(android.R.id.text1);
            text.setText(titles[i]);
            return root;
        }
    }

    private class DronesAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Drone> items = new ArrayList<>();

        /**
         * Keeps the given list itself, not a copy, so later changes to it show up after
         * notifyDataSetChanged.
         */
        public void setItems(List<Drone> drones) {
            items = drones;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The closed spinner shows the drone's icon, display name and registration number. The
            // drop-down shows only the name.
            View root = View.inflate(viewGroup.getContext(), R.layout.spinner_dron_item, null);

            ImageView droneImage = root.findViewById(R.id.drone_image);
            TextView droneName = root.findViewById(R.id.drone_name);
            TextView droneSerial = root.findViewById(R.id.drone_serial);

            Drone drone = items.get(i);

            droneImage.setImageResource(drone.getIconId(FlightNewActivity.this));
            droneName.setText(drone.displayName);
            droneSerial.setText(drone.getRegistrationNumber());

            return root;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View root = View.inflate(viewGroup.getContext(), R.layout.spinner_dron_dropdown_item, null);
            TextView title = root.findViewById(R.id.drone_name);
            title.setText(items.get(i).displayName);
            return root;
        }
    }
}
