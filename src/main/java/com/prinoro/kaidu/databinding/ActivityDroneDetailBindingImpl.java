/*
 * Binds one Drone to the drone detail views: setDrone stores the drone and marks it dirty,
 * requestRebind schedules executeBindings, and executeBindings reads the drone's fields and writes
 * text and visibility to the views. The setters and executeBindings share one long of dirty flags,
 * guarded by synchronizing on the binding. Bit 0x1 means the drone changed and bit 0x2 comes from
 * invalidateAll; either one triggers a full refresh. Higher bits are set only on a local copy, to
 * choose which derived values get computed. The constructor maps the 17 views and then calls
 * invalidateAll, so the first pass runs even if no drone has been set.
 */
package com.prinoro.kaidu.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.prinoro.kaidu.BR;
import com.prinoro.kaidu.R;

public class ActivityDroneDetailBindingImpl extends ActivityDroneDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 11 to 16 of the bindings array, so mapBindings can place the views it
     * finds by id; the other slots are filled from the layout's binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.display_name_label, 11);
        sViewsWithIds.put(R.id.weight_label, 12);
        sViewsWithIds.put(R.id.weight_warning, 13);
        sViewsWithIds.put(R.id.operational_category_label, 14);
        sViewsWithIds.put(R.id.operational_category_list, 15);
        sViewsWithIds.put(R.id.drone_remove, 16);
    }
    /**
     * The root ConstraintLayout from slot 0; its tag is cleared like those of the other tag-mapped
     * views.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityDroneDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the size of the bindings array: the highest slot index, 16, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the parent constructor's parameter order. For example, slot 1 becomes
     * displayName and slot 16 becomes droneRemove, so a changed slot number wires a different view
     * or throws ClassCastException.
     */
    private ActivityDroneDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[16]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        // Only the views found by tag (slots 0 to 10) have their tags reset to null; the views
        // mapped by id are left as they were.
        this.displayName.setTag(null);
        this.isModelContainer.setTag(null);
        this.isPrivatelyBuildContainer.setTag(null);
        this.manufacturer.setTag(null);
        this.manufacturerLabel.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.modelNumber.setTag(null);
        this.modelNumberLabel.setTag(null);
        this.registrationNumber.setTag(null);
        this.registrationNumberLabel.setTag(null);
        this.weight.setTag(null);
        // Ties the root view to this binding so that DataBindingUtil can return this binding for
        // that root later.
        setRootTag(root);
        // Sets flag 0x2 and requests a rebind, replacing the all-ones field initializer that ran
        // before this constructor body, so the first executeBindings takes the full-refresh path.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending 0x1 bit is dropped; 0x2 alone still
                // passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from a setDrone or invalidateAll until the next executeBindings, which zeros
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the drone variable is accepted. Any other id leaves the binding unchanged and
        // returns false.
        boolean variableSet = true;
        if (BR.drone == variableId) {
            setDrone((com.prinoro.kaidu.models.Drone) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference before taking the lock, sets 0x1, notifies observers of the drone
     * property and schedules a rebind; several calls before one rebind collapse into a single pass
     * that uses the last drone.
     */
    public void setDrone(@Nullable com.prinoro.kaidu.models.Drone Drone) {
        this.mDrone = Drone;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.drone);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the shared flags under the lock, so a setDrone that arrives during
        // this pass sets a fresh bit and requests another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.prinoro.kaidu.models.Drone drone = mDrone;
        java.lang.String modelNumber = null;
        java.lang.Long weight = null;
        java.lang.String registrationNumber = null;
        java.lang.String displayName = null;
        java.lang.String manufacturer = null;
        java.lang.Boolean isPrivatelyBuild = null;
        java.lang.Boolean isModel = null;
        boolean modelNumberNull = false;
        boolean manufacturerNull = false;
        boolean registrationNumberNull = false;
        boolean isPrivatelyBuildUnbox = false;
        boolean isModelUnbox = false;
        long weightUnbox = 0;
        boolean weightAtLeast1000 = false;
        int isPrivatelyBuildVisibility = 0;
        int isModelVisibility = 0;
        java.lang.Float weightKg = null;
        java.lang.String weightKgText = null;
        java.lang.String weightGText = null;
        boolean modelNumberEmpty = false;
        boolean manufacturerEmpty = false;
        boolean registrationNumberEmpty = false;
        boolean modelNumberHidden = false;
        boolean manufacturerHidden = false;
        boolean registrationNumberHidden = false;
        java.lang.String weightText = null;
        int modelNumberVisibility = 0;
        int manufacturerVisibility = 0;
        int registrationNumberVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null drone every read is skipped: the text values stay null, the Booleans
                // unbox to false and the weight to 0, so the containers and optional rows are GONE
                // and the weight takes the gram branch.
                if (drone != null) {
                    // read drone.modelNumber
                    modelNumber = drone.getModelNumber();
                    // read drone.isPrivatelyBuild
                    isPrivatelyBuild = drone.isPrivatelyBuild();
                    // read drone.manufacturer
                    manufacturer = drone.getManufacturer();
                    // read drone.weight
                    weight = drone.getWeight();
                    // read drone.registrationNumber
                    registrationNumber = drone.getRegistrationNumber();
                    // read drone.displayName
                    displayName = drone.displayName;
                    // read drone.isModel
                    isModel = drone.isModel();
                }

                modelNumberNull = modelNumber == null;
                // safeUnbox turns a null Boolean into false and a null Long into 0, so unboxing
                // never throws NullPointerException.
                isPrivatelyBuildUnbox = ViewDataBinding.safeUnbox(isPrivatelyBuild);
                manufacturerNull = manufacturer == null;
                weightUnbox = ViewDataBinding.safeUnbox(weight);
                registrationNumberNull = registrationNumber == null;
                isModelUnbox = ViewDataBinding.safeUnbox(isModel);
            // Each branch records its outcome only as a bit in the local copy, and these bits
            // decide below whether the emptiness checks and weight strings are computed. The inner
            // 0x3 test always holds here, because the outer block already required it.
            if((dirtyFlags & 0x3L) != 0) {
                if(modelNumberNull) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(isPrivatelyBuildUnbox) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(manufacturerNull) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(registrationNumberNull) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(isModelUnbox) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // The privately-built and model containers show only when their flag is true;
                // false or null gives GONE, which also removes their space.
                isPrivatelyBuildVisibility = ((isPrivatelyBuildUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // weights of 1000 g and more are shown in kilograms
                weightAtLeast1000 = weightUnbox >= 1000;
                isModelVisibility = ((isModelUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // Example: a weight of 1500 sets 0x8, and the kilogram text is built from getWeightKg;
            // a weight of 999 sets 0x4, and the gram text is formatted from the raw Long.
            if((dirtyFlags & 0x3L) != 0) {
                if(weightAtLeast1000) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        if ((dirtyFlags & 0x8L) != 0) {
                if (drone != null) {
                    // Reached only when the weight was at least 1000, which needs a non-null
                    // drone, so getWeightKg is read on this path.
                    weightKg = drone.getWeightKg();
                }
                // Both weight strings are formatted with this TextView's resources and the
                // measurements kg or g format string.
                weightKgText = this.weight.getResources().getString(R.string.measurements_kg_type, weightKg);
        }
        if ((dirtyFlags & 0x1000L) != 0) {
                // Runs only for a non-null model number (bit 0x1000); a null one skips the length
                // check and counts as hidden through modelNumberNull.
                modelNumberEmpty = (modelNumber != null ? modelNumber.length() : 0) == 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {
                weightGText = this.weight.getResources().getString(R.string.measurements_g_type, weight);
        }
        if ((dirtyFlags & 0x400L) != 0) {
                manufacturerEmpty = (manufacturer != null ? manufacturer.length() : 0) == 0;
        }
        if ((dirtyFlags & 0x100L) != 0) {
                registrationNumberEmpty = (registrationNumber != null ? registrationNumber.length() : 0) == 0;
        }

        if ((dirtyFlags & 0x3L) != 0) {

                weightText = ((weightAtLeast1000) ? (weightKgText) : (weightGText));
                // A field counts as hidden when it is null or has length 0. For example, a
                // registration number of "" makes registrationNumberHidden true, and both the
                // number and its label go GONE.
                registrationNumberHidden = registrationNumberNull || registrationNumberEmpty;
                manufacturerHidden = manufacturerNull || manufacturerEmpty;
                modelNumberHidden = modelNumberNull || modelNumberEmpty;
            if((dirtyFlags & 0x3L) != 0) {
                if(registrationNumberHidden) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(manufacturerHidden) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(modelNumberHidden) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }

                // Unlike the two containers, these rows default to VISIBLE and go GONE only when
                // their value is hidden.
                registrationNumberVisibility = ((registrationNumberHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                manufacturerVisibility = ((manufacturerHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                modelNumberVisibility = ((modelNumberHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // All view writes happen together under the 0x3 test; text is set even on hidden rows, so
        // a hidden view holds its null or empty value.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.displayName, displayName);
            this.isModelContainer.setVisibility(isModelVisibility);
            this.isPrivatelyBuildContainer.setVisibility(isPrivatelyBuildVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.manufacturer, manufacturer);
            this.manufacturer.setVisibility(manufacturerVisibility);
            this.manufacturerLabel.setVisibility(manufacturerVisibility);
            this.modelNumber.setVisibility(modelNumberVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.modelNumber, modelNumber);
            this.modelNumberLabel.setVisibility(modelNumberVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registrationNumber, registrationNumber);
            this.registrationNumber.setVisibility(registrationNumberVisibility);
            this.registrationNumberLabel.setVisibility(registrationNumberVisibility);
            // The weight view has no visibility rule, so it always shows whichever unit text was
            // chosen.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weight, weightText);
        }
    }

    /**
     * The local field count is 0, so no observable field is tracked and this never triggers a
     * rebind; only setDrone and invalidateAll do.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2 before
     * any binding pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
