/*
 * Lists the signed-in user's drones whose status is Drone.STATUS_ACTIVE, paged from Firestore.
 * Tapping a row opens the detail screen, and an add button is capped by MAX_DRONES. A
 * FirestorePagingAdapter loads the query, and its loading states drive the progress dialog and,
 * once every page is in, the add button's visibility. The list is refreshed on each onStart, so
 * changes made on the add or detail screens show on return.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.views.viewholders.DroneViewHolder;

public class DronesActivity extends ABaseAuthActivity
        implements
        View.OnClickListener {

    private static String TAG = "DronesActivity";

    /**
     * The add button stays visible only while fewer than this many drones are loaded, checked when
     * paging finishes. For example, 9 drones show the button and 10 hide it.
     */
    private static int MAX_DRONES = 10;

    private View mAddBtn;
    private RecyclerView mRecycler;
    private FirebaseFirestore mDatabase;
    private Query mQuery;
    private FirestorePagingAdapter<Drone, DroneViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drones);

        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));

        mAddBtn = findViewById(R.id.fab_add);
        mAddBtn.setOnClickListener(this);
        mRecycler = findViewById(R.id.drone_list);
        mRecycler.addItemDecoration(divider);
        mDatabase = FirebaseFirestore.getInstance();
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Only documents whose status field equals the active status are listed, so drones with
        // any other status drop out of the list.
        mQuery = mDatabase
            .collection(User.DB_NODE_NAME)
            .document(mAuthUser.getUid())
            .collection(Drone.DB_NODE_NAME)
            .whereEqualTo("status", Drone.STATUS_ACTIVE);

        // No placeholders and pages of 10. The next page is requested once the user scrolls within
        // 5 items of the loaded end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(10)
                .build();

        // The lifecycle owner ties the adapter's loading to this activity's lifecycle.
        FirestorePagingOptions<Drone> options = new FirestorePagingOptions.Builder<Drone>()
                .setLifecycleOwner(this)
                .setQuery(mQuery, config, Drone.class)
                .build();

        mAdapter = new FirestorePagingAdapter<Drone, DroneViewHolder>(options) {

            @NonNull
            @Override
            public DroneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_drone_item, parent, false);
                return new DroneViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull DroneViewHolder holder, int position, @NonNull Drone model) {
                // The id is copied into a final local so the row's click listener can pass it as
                // EXTRA_DRONE_KEY.
                final String droneId = model.id;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DronesActivity.this, DroneDetailActivity.class);
                        intent.putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, droneId);
                        startActivity(intent);
                    }
                });

                holder.droneName.setText(model.displayName);
                holder.droneSerial.setText(model.getRegistrationNumber());
                holder.droneIcon.setImageResource(model.getIconId(DronesActivity.this));

                // The warning marks drones with no recorded weight (0), the same test the detail
                // screen uses.
                holder.droneWarning.setVisibility(model.getWeight() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onError(@NonNull Exception e) {
                super.onError(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            @Override
            protected void onLoadingStateChanged(@NonNull LoadingState state) {
                // Only the first page shows the blocking dialog. Later pages load while the list
                // stays usable.
                switch (state) {
                    case LOADING_INITIAL:
                        showProgressDialog();
                        break;
                    case LOADING_MORE:
                        break;
                    case LOADED:
                        hideProgressDialog();
                        break;
                    case ERROR:
                        Toast.makeText(DronesActivity.this, "Error Occurred!", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        break;
                    case FINISHED:
                        hideProgressDialog();
                        // Runs only after every page is loaded, so the count is the full number of
                        // active drones.
                        if (MAX_DRONES > mAdapter.getItemCount()) {
                            mAddBtn.setVisibility(View.VISIBLE);
                        } else {
                            mAddBtn.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

        // After each insertion, including the first page, the list jumps to its last loaded item.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mRecycler.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the first page each time the screen becomes visible, including on return
        // from the add and detail screens.
        mAdapter.refresh();

    }

    @Override
    public void onClick(View v) {
        // This activity listens only on the add button, but the id is checked before acting.
        if(v.getId() == R.id.fab_add)
            startActivity(DroneAddActivity.startIntent(this));
    }

    public static Intent startIntent(Context context) {
        return new Intent(context, DronesActivity.class);
    }
}
