/*
 * Lists the signed-in user's zone documents whose status is finished, published, activated or
 * revoked, newest first, in a paged RecyclerView, with each document mapped to a Flight. The list
 * can be narrowed to one drone registration and to a date range picked with two date fields.
 * onCreate builds the list and click handlers, then calls setDataSource. Each date pick or clear
 * calls setDataSource again, which rebuilds the Firestore query from the shared fields mDroneId,
 * mFromDate and mToDate and swaps in a new adapter. Tapping a row opens FlightDetailActivity with
 * that flight's id.
 */
package com.prinoro.kaidu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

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
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.views.viewholders.FlightViewHolder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FlightsActivity extends ABaseAuthActivity implements View.OnClickListener {
    private static String TAG = FlightsActivity.class.getSimpleName();
    /**
     * Intent extra key; when its string is present, only documents whose droneRegistration equals
     * it are listed.
     */
    public static String EXTRA_DRONE_KEY = "droneKey";
    private RecyclerView mRecycler;
    private String mDroneId;
    private FirestorePagingAdapter<Flight, FlightViewHolder> mAdapter;
    private FirebaseFirestore mDatabase;
    private Query mQuery;
    /**
     * Date bounds for the filter; null means that side is open. mFromDate is set to 00:00:00 of
     * the chosen local day, and mToDate to 23:59:59.
     */
    private Date mFromDate = null;
    private Date mToDate = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights);

        // Null when no extra was passed, as with startIntent, in which case setDataSource adds no
        // drone filter.
        mDroneId = getIntent().getStringExtra(EXTRA_DRONE_KEY);

        mRecycler = findViewById(R.id.flight_list);
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        mRecycler.addItemDecoration(itemDecor);

        mDatabase = FirebaseFirestore.getInstance();

        findViewById(R.id.date_filter_from).setOnClickListener(this);
        findViewById(R.id.date_filter_to).setOnClickListener(this);
        findViewById(R.id.date_filter_clear).setOnClickListener(this);

        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        // setDataSource dereferences mDatabase and attaches an adapter, so it has to run after the
        // database and layout manager are set above.
        setDataSource();
    }

    @Override
    public void onClick(View v) {
        // Both date fields share one branch; the clicked view's id decides which bound the picked
        // day becomes.
        switch (v.getId()) {
            case R.id.date_filter_from:
            case R.id.date_filter_to:
                final TextView dateText = (TextView) v;
                // The picker opens on today's date.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(this,
                        android.R.style.Theme_DeviceDefault_Dialog_Alert,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in TextView
                                Calendar cl = Calendar.getInstance();
                                // The calendar still holds the current time of day after the date
                                // is set; the branch below overwrites hours, minutes and seconds,
                                // and the month is zero-based as the picker delivers it.
                                cl.set(year, monthOfYear, dayOfMonth);
                                // Clearing milliseconds makes each bound a whole second, so a "to"
                                // pick ends at 23:59:59.000 and its seconds value is exact.
                                cl.set(Calendar.MILLISECOND, 0);
                                dateText.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)
                                        .format(cl.getTime()));
                                if (dateText.getId() == R.id.date_filter_from) {
                                    cl.set(Calendar.HOUR_OF_DAY, 0);
                                    cl.set(Calendar.MINUTE, 0);
                                    cl.set(Calendar.SECOND, 0);
                                    mFromDate = cl.getTime();
                                }
                                else {
                                    cl.set(Calendar.HOUR_OF_DAY, 23);
                                    cl.set(Calendar.MINUTE, 59);
                                    cl.set(Calendar.SECOND, 59);
                                    mToDate = cl.getTime();
                                }

                                // The new bound takes effect only through a rebuilt query and
                                // adapter.
                                setDataSource();
                            }
                        }, year, month, day);
                // Limits the dialog so the range stays ordered: the from picker cannot pass the
                // chosen to date, and the to picker cannot go before the from date.
                if (dateText.getId() == R.id.date_filter_from && mToDate != null) {
                    dpd.getDatePicker().setMaxDate(mToDate.getTime());
                }
                if (dateText.getId() == R.id.date_filter_to && mFromDate != null) {
                    dpd.getDatePicker().setMinDate(mFromDate.getTime());
                }
                dpd.show();
                break;
            case R.id.date_filter_clear:
                mToDate = null;
                mFromDate = null;
                ((TextView) findViewById(R.id.date_filter_from)).setText("");
                ((TextView) findViewById(R.id.date_filter_to)).setText("");
                // With both bounds null, the rebuilt query covers every date again.
                setDataSource();
                break;
        }
    }

    private void setDataSource() {
        // Base query: the user's own documents in the four listed statuses, ordered by "from"
        // descending; the filters below are added to it.
        mQuery = mDatabase.collection(Zone.DB_NODE_NAME)
                .whereEqualTo("userId", mAuthUser.getUid())
                .whereIn("status", Arrays.asList(Zone.ZoneStatus.FINISHED, Zone.ZoneStatus.PUBLISHED, Zone.ZoneStatus.ACTIVATED, Zone.ZoneStatus.REVOKED))
                .orderBy("from", Query.Direction.DESCENDING);

        if (mDroneId != null) {
            mQuery = mQuery.whereEqualTo("droneRegistration", mDroneId);
        }

        if (mFromDate != null) {
            // "from" is compared as seconds since the epoch, so the Date's milliseconds are
            // converted; for example, 86,400,000 ms becomes 86,400.
            mQuery = mQuery.whereGreaterThanOrEqualTo("from", TimeUnit.MILLISECONDS.toSeconds(mFromDate.getTime()));
        }
        if (mToDate != null) {
            mQuery = mQuery.whereLessThanOrEqualTo("from", TimeUnit.MILLISECONDS.toSeconds(mToDate.getTime()));
        }

        // Init Paging Configuration
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(10)
                .build();

// Init Adapter Configuration
        FirestorePagingOptions<Flight> options = new FirestorePagingOptions.Builder<Flight>()
                .setLifecycleOwner(this)
                .setQuery(mQuery, config, Flight.class)
                .build();



        // Pages hold 10 items, and the next page is fetched when 5 rows remain, with no
        // placeholders. The options bind the adapter to this activity's lifecycle; an adapter that
        // is replaced stops and leaves that lifecycle here.
        if (mAdapter != null) {
            mAdapter.stopListening();
            getLifecycle().removeObserver(mAdapter);
        }
        // A new adapter is made on every call; because the options name this activity as lifecycle
        // owner, the adapter starts and stops listening with it.
        mAdapter = new FirestorePagingAdapter<Flight, FlightViewHolder>(options) {
            @Override
            public FlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_flight_item, parent, false);

                return new FlightViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(FlightViewHolder holder, int position, Flight model) {

                // The listener is replaced at every bind, so a recycled holder always opens the
                // flight it currently shows.
                final String flightId = model.id;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launch Flight Details
                        Intent intent = new Intent(FlightsActivity.this, FlightDetailActivity.class);
                        intent.putExtra(FlightDetailActivity.EXTRA_FLIGHT_KEY, flightId);
                        startActivity(intent);
                    }
                });

                 holder.bindToFlight(FlightsActivity.this, model);
            }

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                // The failure is recorded in Crashlytics after the default handling runs.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                switch (state) {
                    // The progress dialog is shown only for the first page. Loading further pages
                    // shows nothing, and every other state hides it.
                    case LOADING_INITIAL:
                        showProgressDialog();
                        break;
                    case LOADING_MORE:
                        break;
                    case LOADED:
                        hideProgressDialog();
                        break;
                    case ERROR:
                        // On ERROR a short toast is also shown.
                        Toast.makeText(FlightsActivity.this, "Error Occurred!", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        break;
                    case FINISHED:
                        hideProgressDialog();
                        break;
                }
            }
        };

        // Setting the new adapter replaces the previous one on the list.
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Carries no drone key, so the screen lists flights for all drones.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, FlightsActivity.class);
    }
}
