/*
 * Collects a new drone's details, turns the typed weight into grams as the user types, and lists
 * the operational subcategories that match that weight. A text watcher parses the weight field in
 * the unit chosen in the spinner and stores the result in mWeight, which validateForm,
 * setOperationCategory and the submit handler all read. Switching units rewrites the field from
 * the stored grams, and setText re-runs the watcher. On submit, a form that passes validateForm is
 * sent through APIClient.createDrone. On success the returned drone is given to the signed-in user
 * and the screen closes.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.utils.InputFilter;
import com.prinoro.kaidu.views.DroneOperationalCategoryItemsAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class DroneAddActivity extends ABaseAuthActivity{

    private static String TAG = "MainActivity";

    EditText mManufacturerText;
    EditText mProductText;
    EditText mModelNumberText;
    EditText mRegistrationNumberText;
    EditText mWeightText;

    RecyclerView mOperationalSubcategoriesList;
    TextView mSubcategoryDescriptionLabelText;
    DroneOperationalCategoryItemsAdapter mOperationalCategoriesAdapter;
    SwitchMaterial mIsPrivatelyBuildSwitch;
    SwitchMaterial mIsModelSwitch;

    /**
     * Integer bounds loaded from a resource array. They are handed to the subcategory adapter
     * together with the current weight.
     */
    int[] mWeightRanges;

    Spinner mWeightTypeSpinner;
    /**
     * Weight in grams as last parsed from the field. The watcher sets it to 0 for empty or
     * unparseable text, and 0 always fails validateForm.
     */
    Long mWeight = 0L;
    /**
     * The spinner's listener compares each selection with this value and returns early on a match.
     * If the spinner's first position maps to this unit, its initial selection event leaves the
     * hint and key listener as the layout set them.
     */
    Drone.WeightUnitType mWeightType = Drone.WeightUnitType.G;
    WeightTypesAdapter mWeightTypesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drone_add);

        mManufacturerText = findViewById(R.id.manufacturer);
        mProductText = findViewById(R.id.product);
        mModelNumberText = findViewById(R.id.model_number);
        mRegistrationNumberText = findViewById(R.id.registration_number);
        mWeightText = findViewById(R.id.weight);
        mOperationalSubcategoriesList = findViewById(R.id.operational_category_list);
        mSubcategoryDescriptionLabelText = findViewById(R.id.operational_category_label);
        mIsPrivatelyBuildSwitch = findViewById(R.id.is_privately_build);
        mIsModelSwitch = findViewById(R.id.is_model);

        // Loaded before the adapter below is built, since the adapter is constructed from these
        // bounds.
        mWeightRanges = getResources().getIntArray(R.array.drone_subcategories_range);


        mWeightText.addTextChangedListener(new WeightTextChangeWatcher());
        // Built with the initial weight of 0. The list and its label get their visibility only
        // from setOperationCategory, after the first weight that passes the range check.
        mOperationalCategoriesAdapter = new DroneOperationalCategoryItemsAdapter(mWeightRanges, mWeight);
        mOperationalSubcategoriesList.setLayoutManager(new LinearLayoutManager(this));
        mOperationalSubcategoriesList.setAdapter(mOperationalCategoriesAdapter);

        mWeightTypeSpinner = findViewById(R.id.weight_type_spinner);
        mWeightTypesAdapter = new WeightTypesAdapter(this, R.array.drone_weight_type);
        mWeightTypeSpinner.setAdapter(mWeightTypesAdapter);

        android.text.InputFilter[] inputFilters = {
            new InputFilter.AlphaNumericAndSpaceInputFilter()
        };
        mProductText.setFilters(inputFilters);

        // Registration numbers get the project's ASCII filter plus a hard cap of 30 characters.
        // Longer input is cut at entry, not reported as an error.
        android.text.InputFilter[] registrationNumberInputFilter = {
                new InputFilter.AlphaNumericASCIInputFilter(),
                new android.text.InputFilter.LengthFilter(30),
        };
        mRegistrationNumberText.setFilters(registrationNumberInputFilter);


        mWeightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the current unit does nothing, so the field text is not rewritten.
                if(Drone.WeightUnitType.fromPosition(position) == mWeightType) return;

                mWeightType = Drone.WeightUnitType.fromPosition(position);
                mWeightText.setHint(mWeightType == Drone.WeightUnitType.KG ? R.string.drone_weight_hint_kilograms : R.string.drone_weight_hint_grams);
                // This rewrites the stored grams in the new unit. setText fires the watcher, which
                // parses the text back into mWeight. With no weight entered, the text is left as is.
                if(mWeight != 0) mWeightText.setText(Drone.WeightUnitType.fromGramsToString(mWeight, mWeightType));

                // Grams accept digits only. Kilograms also accept the default locale's decimal
                // separator, the same symbols the watcher's DecimalFormat parses with, so "1,5" is
                // typed and parsed alike in a comma locale.
                mWeightText.setKeyListener(DigitsKeyListener.getInstance("0123456789"+(mWeightType == Drone.WeightUnitType.KG ? DecimalFormatSymbols.getInstance().getDecimalSeparator() : "")));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.add_drone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm runs every check before returning, so all invalid fields show their
                // errors at once.
                if (!validateForm()) {
                    return;
                }

                Drone newDrone = new Drone();

                newDrone.setManufacturer(mManufacturerText.getText().toString());
                newDrone.setModelNumber(mModelNumberText.getText().toString());
                // Already in grams, whichever unit is displayed, because the watcher converts on
                // every edit.
                newDrone.setWeight(mWeight);
                // Line breaks are stripped and the text trimmed before sending, as in the empty
                // and duplicate checks of validateForm.
                newDrone.displayName = mProductText.getText().toString().replace("\n","").replace("\r","").trim();
                newDrone.setRegistrationNumber(mRegistrationNumberText.getText().toString().replace("\n","").replace("\r","").trim());
                newDrone.setIsPrivatelyBuild(mIsPrivatelyBuildSwitch.isChecked());
                newDrone.setIsModel(mIsModelSwitch.isChecked());

                // The progress dialog opens in requestStarted and is closed in each of the three
                // outcomes below.
                APIClient.getInstance(DroneAddActivity.this).createDrone(newDrone, mAuthUser, new ResponseListener<Drone, ErrorResponse>() {

                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(APIClient.class.toString() + ":createDrone");
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Drone drone) {
                        hideProgressDialog();
                        // The server's returned copy, not the locally built one, is handed to the
                        // user's data before the screen closes.
                        mAuthUser.putDrone(drone);
                        finish();
                    }

                    // Errors are only recorded and the dialog closed. The screen stays open with
                    // the form filled, so the user can tap add again.
                    @Override
                    public void onError(ErrorResponse response, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        hideProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Returns false if any check fails, setting an error on each bad field and clearing it on each
     * good one. The product name is stripped of line breaks and trimmed, then must be non-empty
     * and not match a drone the user already has. For example, "  \n" counts as empty.
     */
    private boolean validateForm() {
        boolean result = true;
        String productName = mProductText.getText().toString().replace("\n","").replace("\r","").trim();
        if (TextUtils.isEmpty(productName)) {
            mProductText.setError(getResources().getString(R.string._generic_field_cant_be_empty_error));
            result =  false;
        } else if (mAuthUser.getDroneByName(productName, false) != null) {
            mProductText.setError(getResources().getString(R.string.new_drone__adding_drone_duplicated_failed));
            result = false;
        } else {
            mProductText.setError(null);
        }

        // Accepted range is 1 to 999,999 grams. A weight entered as 1000 kg and converted to
        // 1,000,000 g is rejected.
        if(mWeight >= 1_000_000 || mWeight <= 0) {
            mWeightText.setError(getResources().getString(R.string.new_drone__weight_invalid_error));
            result = false;
        } else mWeightText.setError(null);


        return result;
    }


    /**
     * Pushes the current weight into the adapter and shows the label and list only when the
     * adapter has items for that weight. The watcher calls it only after the weight passed its
     * range check.
     */
    protected void setOperationCategory() {

        mOperationalCategoriesAdapter.setWeight(mWeight);

        mSubcategoryDescriptionLabelText.setVisibility(mOperationalCategoriesAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        mOperationalSubcategoriesList.setVisibility(mOperationalCategoriesAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only afterTextChanged acts. It runs for user edits and for the setText done when the unit
     * changes.
     */
    private class WeightTextChangeWatcher implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            // Empty text resets the weight to 0 and shows the invalid-weight error right away.
            if(s.toString().length() == 0) {
                mWeight = 0L;
                mWeightText.setError(getResources().getString(R.string.new_drone__weight_invalid_error));
                return;
            }

            try {
                // The "0.###" pattern with default-locale symbols parses the number from the start
                // of the text. With grams selected, "250" parses to 250.0, which toGrams converts
                // using the current unit.
                DecimalFormat formatter = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance());

                mWeight = Drone.WeightUnitType.toGrams(formatter.parse(s.toString()).floatValue(), mWeightType);
            } catch(NumberFormatException | ParseException e) {
                // Any parse failure resets the weight to 0, so a later submit is rejected by
                // validateForm.
                mWeight = 0L;
                mWeightText.setError(getResources().getString(R.string.new_drone__weight_invalid_error));
                return;
            }

            // The out-of-range value stays in mWeight so validateForm rejects it too. The
            // subcategory list is left as it was for the previous weight.
            if(mWeight >= 1_000_000 || mWeight <= 0) {
                mWeightText.setError(getResources().getString(R.string.new_drone__weight_invalid_error));
                return;
            } else mWeightText.setError(null);

            setOperationCategory();
        }
    }



    /**
     * Intent that opens this screen. The drone list's add button uses it.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, DroneAddActivity.class);
    }

    /**
     * Spinner adapter whose titles come from a string array. Positions are mapped to units by
     * Drone.WeightUnitType.fromPosition, the same mapping the selection listener uses, so the
     * array order must follow that mapping.
     */
    private class WeightTypesAdapter extends BaseAdapter implements SpinnerAdapter {
        private CharSequence[] titles;

        public WeightTypesAdapter(Context context, int typesResArrId) {
            this.titles = context.getResources().getTextArray(typesResArrId);
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public Object getItem(int i) {
            return Drone.WeightUnitType.fromPosition(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0. The selection listener works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new simple_list_item_1 row is inflated on each call, and convertView is not
            // reused.
            View item = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
            ((TextView) item.findViewById(android.R.id.text1)).setText(titles[i]);
            return item;
        }

        @Override
        public View getDropDownView(int i, View convertView, ViewGroup parent) {
            View item = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
            ((TextView) item.findViewById(android.R.id.text1)).setText(titles[i]);
            return item;
        }
    }
}
