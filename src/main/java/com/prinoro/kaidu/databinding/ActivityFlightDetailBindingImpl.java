/*
 * Connects the flight detail layout to a Flight and a Drone and writes two texts from them: the
 * drone name and the insurance yes/no value. The views are mapped into a 41-slot array and handed
 * to the base binding. Each setter stores its value, sets a dirty bit and requests a rebind;
 * executeBindings later takes and clears the bits under the lock and updates only the views whose
 * inputs changed. Bit 0x1 marks the flight, 0x2 the drone and 0x4 a full refresh, so after
 * invalidateAll both texts are rewritten.
 */
package com.prinoro.kaidu.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.BR;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;

public class ActivityFlightDetailBindingImpl extends ActivityFlightDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id in the layout to its slot in the bindings array. Slots 0 to 2 are
        // absent here because the root and the two bound text views are found through their tags
        // instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.flight_container, 3);
        sViewsWithIds.put(R.id.flight_cancel, 4);
        sViewsWithIds.put(R.id.flight_drone_name_deleted, 5);
        sViewsWithIds.put(R.id.category_container, 6);
        sViewsWithIds.put(R.id.flight_category_label, 7);
        sViewsWithIds.put(R.id.flight_category, 8);
        sViewsWithIds.put(R.id.authorization_confirmation_container, 9);
        sViewsWithIds.put(R.id.authorization_confirmation_label, 10);
        sViewsWithIds.put(R.id.authorization_confirmation, 11);
        sViewsWithIds.put(R.id.description_container, 12);
        sViewsWithIds.put(R.id.description_label, 13);
        sViewsWithIds.put(R.id.description_value, 14);
        sViewsWithIds.put(R.id.insurance_label, 15);
        sViewsWithIds.put(R.id.fai_container, 16);
        sViewsWithIds.put(R.id.fai_label, 17);
        sViewsWithIds.put(R.id.fai, 18);
        sViewsWithIds.put(R.id.detials_label, 19);
        sViewsWithIds.put(R.id.details, 20);
        sViewsWithIds.put(R.id.flight_created_label, 21);
        sViewsWithIds.put(R.id.flight_started_label, 22);
        sViewsWithIds.put(R.id.latitude_label, 23);
        sViewsWithIds.put(R.id.longitude_label, 24);
        sViewsWithIds.put(R.id.duration_label, 25);
        sViewsWithIds.put(R.id.radius_label, 26);
        sViewsWithIds.put(R.id.height_label, 27);
        sViewsWithIds.put(R.id.zone_type_label, 28);
        sViewsWithIds.put(R.id.flight_created_date, 29);
        sViewsWithIds.put(R.id.flight_started_date, 30);
        sViewsWithIds.put(R.id.latitude_value, 31);
        sViewsWithIds.put(R.id.longitude_value, 32);
        sViewsWithIds.put(R.id.duration_value, 33);
        sViewsWithIds.put(R.id.radius_value, 34);
        sViewsWithIds.put(R.id.height_value, 35);
        sViewsWithIds.put(R.id.zone_type_value, 36);
        sViewsWithIds.put(R.id.delimiter_third, 37);
        sViewsWithIds.put(R.id.log_label, 38);
        sViewsWithIds.put(R.id.delimiter_forth, 39);
        sViewsWithIds.put(R.id.flight_log_list, 40);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;

    public ActivityFlightDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is the total slot count, indices 0 to 40: the root at 0, the drone name at 1, the
        // insurance value at 2, and the id-mapped views at 3 to 40.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ActivityFlightDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument, 0, is the number of observable local fields, which matches
        // onFieldChange never reporting a change. Each cast must match the view's type in the
        // layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[11]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[6]
            , (View) bindings[39]
            , (View) bindings[37]
            , (LinearLayout) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (LinearLayout) bindings[20]
            , (TextView) bindings[19]
            , (TextView) bindings[25]
            , (TextView) bindings[33]
            , (TextView) bindings[18]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[17]
            , (Button) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (RelativeLayout) bindings[3]
            , (TextView) bindings[29]
            , (TextView) bindings[21]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (RecyclerView) bindings[40]
            , (TextView) bindings[30]
            , (TextView) bindings[22]
            , (TextView) bindings[27]
            , (TextView) bindings[35]
            , (TextView) bindings[15]
            , (TextView) bindings[2]
            , (TextView) bindings[23]
            , (TextView) bindings[31]
            , (TextView) bindings[38]
            , (TextView) bindings[24]
            , (TextView) bindings[32]
            , (TextView) bindings[26]
            , (TextView) bindings[34]
            , (TextView) bindings[28]
            , (TextView) bindings[36]
            );
        // These views were located through their tags, so the tags are cleared once the views are
        // found; setRootTag then lets the binding be found from the root view.
        this.flightDroneName.setTag(null);
        this.insuranceValue.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This replaces the all-ones start value with the refresh bit only, so the first pass
        // writes both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so any pending flight or drone bits are dropped;
                // the refresh bit already satisfies both masks, 0x5 and 0x6, in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set, including the refresh bit 0x4, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false; a value of the wrong type throws on the cast.
        if (BR.flight == variableId) {
            setFlight((Flight) variable);
        }
        else if (BR.drone == variableId) {
            setDrone((Drone) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFlight(@Nullable Flight Flight) {
        this.mFlight = Flight;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of the bindable flight property are notified first; requestRebind then
        // schedules executeBindings rather than running it now.
        notifyPropertyChanged(BR.flight);
        super.requestRebind();
    }
    @Override
    public void setDrone(@Nullable Drone Drone) {
        // A null drone is accepted and makes the name view show the unknown_drone string on the
        // next pass.
        this.mDrone = Drone;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.drone);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is nothing to react to, and false reports
        // that no change occurred.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags in one locked block means a setter called during this pass
        // sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Flight flight = mFlight;
        java.lang.String flightInsuranceAndroidStringYesStringNo = null;
        boolean flightInsurance = false;
        java.lang.String flightDroneDisplayName = null;
        Drone drone = mDrone;
        boolean droneNotNull = false;

        java.lang.String droneName = null;

        // Mask 0x5 means flight or refresh. Example: a flight with insurance true yields the _yes
        // string, while a null flight leaves flightInsurance false and yields _no.
        if ((dirtyFlags & 0x5L) != 0) {



                if (flight != null) {
                    // read flight.insurance
                    flightInsurance = flight.insurance;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(flightInsurance) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                if (flightInsurance) {
                        flightInsuranceAndroidStringYesStringNo = insuranceValue.getResources().getString(R.string._yes);
                }
                else {
                        flightInsuranceAndroidStringYesStringNo = insuranceValue.getResources().getString(R.string._no);
                }
        }
        // Mask 0x6 means drone or refresh. Example: after setDrone(null) only bit 0x2 is set. 0x6
        // matches, droneNotNull is false and the name becomes unknown_drone. 0x5 does not match,
        // so the insurance text keeps its old value.
        if ((dirtyFlags & 0x6L) != 0) {



                if (drone != null) {
                    // read drone.displayName
                    flightDroneDisplayName = drone.displayName;
                }


                // read (drone) != (null)
                droneNotNull = (drone) != (null);
            if((dirtyFlags & 0x6L) != 0) {
                if(droneNotNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read (drone) ? (drone.displayName) : (R.string.unknown_drone)
                droneName = droneNotNull ? flightDroneDisplayName : flightDroneName.getResources().getString(R.string.unknown_drone);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.flightDroneName, droneName);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.insuranceValue, flightInsuranceAndroidStringYesStringNo);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): flight
        flag 1 (0x2L): drone
        flag 2 (0x4L): null
        flag 3 (0x8L): (drone) == (null)
        flag 4 (0x10L): (drone) != (null)
        flag 5 (0x20L): !flight.insurance
        flag 6 (0x40L): flight.insurance
    flag mapping end*/
}
