/*
 * Holds typed references to the views of the activity_drone_detail layout, plus one bindable Drone
 * whose value the concrete subclass writes into those views. Callers get an instance from an
 * inflate method, which builds the view tree from that layout, or from bind, which wraps a root
 * view that was already inflated. The overloads without a component argument pass
 * DataBindingUtil's default component. Every view field is fixed once the constructor runs, and
 * mDrone changes only through the abstract setDrone.
 */
package com.prinoro.kaidu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;

/**
 * Each public view field is final and non-null, and the constructor assigns each one exactly once
 * from the views the subclass mapped.
 */
public abstract class ActivityDroneDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView displayNameLabel;

  @NonNull
  public final Button droneRemove;

  @NonNull
  public final LinearLayout isModelContainer;

  @NonNull
  public final LinearLayout isPrivatelyBuildContainer;

  @NonNull
  public final TextView manufacturer;

  @NonNull
  public final TextView manufacturerLabel;

  @NonNull
  public final TextView modelNumber;

  @NonNull
  public final TextView modelNumberLabel;

  @NonNull
  public final TextView operationalCategoryLabel;

  @NonNull
  public final RecyclerView operationalCategoryList;

  @NonNull
  public final TextView registrationNumber;

  @NonNull
  public final TextView registrationNumberLabel;

  @NonNull
  public final TextView weight;

  @NonNull
  public final TextView weightLabel;

  @NonNull
  public final TextView weightWarning;

  /**
   * Holds the last Drone passed to setDrone and is null until one is set; the subclass reads it
   * each time it refreshes the views.
   */
  @Bindable
  protected Drone mDrone;

  /**
   * The parameters after _localFieldCount must come in exactly this order, because each is stored
   * in the field of the same name and the subclass passes them by position from its mapped view
   * array.
   */
  protected ActivityDroneDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView displayName, TextView displayNameLabel, Button droneRemove,
      LinearLayout isModelContainer, LinearLayout isPrivatelyBuildContainer, TextView manufacturer,
      TextView manufacturerLabel, TextView modelNumber, TextView modelNumberLabel,
      TextView operationalCategoryLabel, RecyclerView operationalCategoryList,
      TextView registrationNumber, TextView registrationNumberLabel, TextView weight,
      TextView weightLabel, TextView weightWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.displayName = displayName;
    this.displayNameLabel = displayNameLabel;
    this.droneRemove = droneRemove;
    this.isModelContainer = isModelContainer;
    this.isPrivatelyBuildContainer = isPrivatelyBuildContainer;
    this.manufacturer = manufacturer;
    this.manufacturerLabel = manufacturerLabel;
    this.modelNumber = modelNumber;
    this.modelNumberLabel = modelNumberLabel;
    this.operationalCategoryLabel = operationalCategoryLabel;
    this.operationalCategoryList = operationalCategoryList;
    this.registrationNumber = registrationNumber;
    this.registrationNumberLabel = registrationNumberLabel;
    this.weight = weight;
    this.weightLabel = weightLabel;
    this.weightWarning = weightWarning;
  }

  /**
   * In ActivityDroneDetailBindingImpl this stores the drone and schedules a rebind; null blanks
   * the bound text and hides the optional rows.
   */
  public abstract void setDrone(@Nullable Drone drone);

  @Nullable
  public Drone getDrone() {
    return mDrone;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; with a null root nothing is
   * attached.
   */
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDroneDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDroneDetailBinding>inflateInternal(inflater, R.layout.activity_drone_detail, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the new view tree is not attached to any view group.
   */
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDroneDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDroneDetailBinding>inflateInternal(inflater, R.layout.activity_drone_detail, null, false, component);
  }

  /**
   * Wraps a view that was inflated from activity_drone_detail, and the base bind result is cast to
   * this type.
   */
  public static ActivityDroneDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDroneDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDroneDetailBinding)bind(component, view, R.layout.activity_drone_detail);
  }
}
