/*
 * Shows one of the user's drones, read from Firestore by the key passed in the launching intent,
 * and lets the user delete it. The document sits under the current user's node in
 * User.DB_NODE_NAME, in that user's Drone.DB_NODE_NAME collection. The loaded drone is bound into
 * the layout through data binding and kept in mDrone, which the remove button needs, so clicks
 * before the read completes are ignored. Deletion goes through APIClient. On success the local
 * copy is marked deleted and the screen closes.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.prinoro.kaidu.databinding.ActivityDroneDetailBinding;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.views.DroneOperationalCategoryItemsAdapter;

public class DroneDetailActivity extends ABaseAuthActivity implements View.OnClickListener{

    private static final String TAG = "DroneDetailActivity";

    /**
     * Intent extra holding the drone's document id. The drone list fills it with the model's id.
     */
    public static String EXTRA_DRONE_KEY = "droneKey";

    private ActivityDroneDetailBinding mBinding;

    View mIsPrivatelyBuildContainer;
    View mIsModelContainer;
    RecyclerView mOperationalSubcategoriesList;
    TextView mSubcategoryDescriptionLabelText;
    /**
     * Same resource the add screen uses, so both screens list the same subcategories for a given
     * weight.
     */
    int[] mWeightRanges;

    private Drone mDrone;
    private DocumentReference mDroneRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String droneKey = getIntent().getStringExtra(EXTRA_DRONE_KEY);
        // Without a key the screen closes before any layout or read is set up.
        if (droneKey == null) {
            finish();
            return;
        }

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_drone_detail);

        mIsPrivatelyBuildContainer = findViewById(R.id.is_privately_build);
        mIsModelContainer = findViewById(R.id.is_model);
        mOperationalSubcategoriesList = findViewById(R.id.operational_category_list);
        mSubcategoryDescriptionLabelText = findViewById(R.id.operational_category_label);
        mWeightRanges = getResources().getIntArray(R.array.drone_subcategories_range);

        // The dialog stays up until the Firestore read completes. It is closed first in
        // onComplete, on both the success and failure paths.
        showProgressDialog();
        mDroneRef = FirebaseFirestore.getInstance()
            .collection(User.DB_NODE_NAME)
            .document(AuthUser.getInstance().getUid())
            .collection(Drone.DB_NODE_NAME)
            .document(droneKey);
        mDroneRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                hideProgressDialog();
                if (task.isSuccessful() && task.getResult().exists()) {
                    mDrone = task.getResult().toObject(Drone.class);
                    mBinding.setDrone(mDrone);

                    // The subcategory list and its label are made visible only when the stored
                    // weight yields items. Otherwise they keep the layout's own visibility.
                    DroneOperationalCategoryItemsAdapter adapter = new DroneOperationalCategoryItemsAdapter(mWeightRanges, mDrone.getWeight());

                    if (adapter.getItemCount() > 0) {
                        mSubcategoryDescriptionLabelText.setVisibility(View.VISIBLE);
                        mOperationalSubcategoriesList.setVisibility(View.VISIBLE);
                        mOperationalSubcategoriesList.setLayoutManager(new LinearLayoutManager(DroneDetailActivity.this));
                        mOperationalSubcategoriesList.setAdapter(adapter);
                    }

                    // A stored weight of 0 means no weight was recorded. The field is styled as an
                    // alert and a warning is shown, matching the warning icon in the drone list.
                    if (mDrone.getWeight() == 0) {
                        ((TextView)findViewById(R.id.weight)).setTextAppearance(R.style.KaiduTheme_TextViewAlert);
                        findViewById(R.id.weight_warning).setVisibility(View.VISIBLE) ;
                    }
                } else {
                    // A failed read is logged. It, like a drone that no longer exists, closes the
                    // screen, so the user never sees an empty detail view.
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    Toast.makeText(DroneDetailActivity.this, "Failed to connect to the database", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        // Attached at once, before the read finishes, which is why onClick checks mDrone for null.
        findViewById(R.id.drone_remove).setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        if (mDrone == null) return;

        // Deletes by the document id of the loaded drone. The progress dialog opens in
        // requestStarted and closes in every outcome.
        APIClient.getInstance(this).deleteDrone(mDrone.id, mAuthUser,new ResponseListener<Void, ErrorResponse>() {

            @Override
            public void requestStarted() {
                FirebaseCrashlytics.getInstance().log(APIClient.class.toString() + ":deleteDrone");
                showProgressDialog();
            }

            @Override
            public void onSuccess(Void data) {
                hideProgressDialog();
                // On success the cached copy is kept, marked deleted, rather than removed from the
                // user's local data.
                mDrone.status = Drone.STATUS_DELETED;
                mAuthUser.putDrone(mDrone);
                finish();
            }

            // On either error the failure is recorded and the dialog closed. The screen stays
            // open.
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
}
