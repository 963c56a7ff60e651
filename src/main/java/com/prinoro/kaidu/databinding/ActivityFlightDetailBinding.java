/*
 * Holds typed references to the views of the activity_flight_detail layout, plus two bindable
 * variables, a Flight and a Drone. Each variable has an abstract setter and a getter that returns
 * the last value set. Instances come from the inflate overloads, which build the view tree from
 * that layout, or from bind, which wraps an existing root; the overloads without a component
 * argument supply DataBindingUtil's default component. The constructor stores each view once, so
 * every view field is final and non-null, while the two model references change only through their
 * setters.
 */
package com.prinoro.kaidu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;

/**
 * The fields are TextViews, LinearLayout containers, one RelativeLayout, one Button, one
 * RecyclerView and two plain Views, declared in the same alphabetical order in which the
 * constructor receives them.
 */
public abstract class ActivityFlightDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView authorizationConfirmation;

  @NonNull
  public final LinearLayout authorizationConfirmationContainer;

  @NonNull
  public final TextView authorizationConfirmationLabel;

  @NonNull
  public final LinearLayout categoryContainer;

  /**
   * Typed as a plain View, so without a cast only generic View methods such as setVisibility
   * apply.
   */
  @NonNull
  public final View delimiterForth;

  @NonNull
  public final View delimiterThird;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final TextView descriptionValue;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final TextView detialsLabel;

  @NonNull
  public final TextView durationLabel;

  @NonNull
  public final TextView durationValue;

  @NonNull
  public final TextView fai;

  @NonNull
  public final LinearLayout faiContainer;

  @NonNull
  public final TextView faiLabel;

  /**
   * Only the button reference is held here; this class attaches no listener to it.
   */
  @NonNull
  public final Button flightCancel;

  @NonNull
  public final TextView flightCategory;

  @NonNull
  public final TextView flightCategoryLabel;

  @NonNull
  public final RelativeLayout flightContainer;

  @NonNull
  public final TextView flightCreatedDate;

  @NonNull
  public final TextView flightCreatedLabel;

  @NonNull
  public final TextView flightDroneName;

  @NonNull
  public final TextView flightDroneNameDeleted;

  /**
   * Only the view reference is held here; the list displays nothing until an adapter is set on it.
   */
  @NonNull
  public final RecyclerView flightLogList;

  @NonNull
  public final TextView flightStartedDate;

  @NonNull
  public final TextView flightStartedLabel;

  @NonNull
  public final TextView heightLabel;

  @NonNull
  public final TextView heightValue;

  @NonNull
  public final TextView insuranceLabel;

  @NonNull
  public final TextView insuranceValue;

  @NonNull
  public final TextView latitudeLabel;

  @NonNull
  public final TextView latitudeValue;

  @NonNull
  public final TextView logLabel;

  @NonNull
  public final TextView longitudeLabel;

  @NonNull
  public final TextView longitudeValue;

  @NonNull
  public final TextView radiusLabel;

  @NonNull
  public final TextView radiusValue;

  @NonNull
  public final TextView zoneTypeLabel;

  @NonNull
  public final TextView zoneTypeValue;

  /**
   * Holds the last Flight passed to setFlight and is null until then.
   */
  @Bindable
  protected Flight mFlight;

  /**
   * Set independently of mFlight, so either one may be null while the other is set.
   */
  @Bindable
  protected Drone mDrone;

  /**
   * Subclasses pass the views by position, so the arguments must follow this parameter order
   * exactly; _localFieldCount goes to the base class unchanged.
   */
  protected ActivityFlightDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView authorizationConfirmation, LinearLayout authorizationConfirmationContainer,
      TextView authorizationConfirmationLabel, LinearLayout categoryContainer, View delimiterForth,
      View delimiterThird, LinearLayout descriptionContainer, TextView descriptionLabel,
      TextView descriptionValue, LinearLayout details, TextView detialsLabel,
      TextView durationLabel, TextView durationValue, TextView fai, LinearLayout faiContainer,
      TextView faiLabel, Button flightCancel, TextView flightCategory, TextView flightCategoryLabel,
      RelativeLayout flightContainer, TextView flightCreatedDate, TextView flightCreatedLabel,
      TextView flightDroneName, TextView flightDroneNameDeleted, RecyclerView flightLogList,
      TextView flightStartedDate, TextView flightStartedLabel, TextView heightLabel,
      TextView heightValue, TextView insuranceLabel, TextView insuranceValue,
      TextView latitudeLabel, TextView latitudeValue, TextView logLabel, TextView longitudeLabel,
      TextView longitudeValue, TextView radiusLabel, TextView radiusValue, TextView zoneTypeLabel,
      TextView zoneTypeValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authorizationConfirmation = authorizationConfirmation;
    this.authorizationConfirmationContainer = authorizationConfirmationContainer;
    this.authorizationConfirmationLabel = authorizationConfirmationLabel;
    this.categoryContainer = categoryContainer;
    this.delimiterForth = delimiterForth;
    this.delimiterThird = delimiterThird;
    this.descriptionContainer = descriptionContainer;
    this.descriptionLabel = descriptionLabel;
    this.descriptionValue = descriptionValue;
    this.details = details;
    this.detialsLabel = detialsLabel;
    this.durationLabel = durationLabel;
    this.durationValue = durationValue;
    this.fai = fai;
    this.faiContainer = faiContainer;
    this.faiLabel = faiLabel;
    this.flightCancel = flightCancel;
    this.flightCategory = flightCategory;
    this.flightCategoryLabel = flightCategoryLabel;
    this.flightContainer = flightContainer;
    this.flightCreatedDate = flightCreatedDate;
    this.flightCreatedLabel = flightCreatedLabel;
    this.flightDroneName = flightDroneName;
    this.flightDroneNameDeleted = flightDroneNameDeleted;
    this.flightLogList = flightLogList;
    this.flightStartedDate = flightStartedDate;
    this.flightStartedLabel = flightStartedLabel;
    this.heightLabel = heightLabel;
    this.heightValue = heightValue;
    this.insuranceLabel = insuranceLabel;
    this.insuranceValue = insuranceValue;
    this.latitudeLabel = latitudeLabel;
    this.latitudeValue = latitudeValue;
    this.logLabel = logLabel;
    this.longitudeLabel = longitudeLabel;
    this.longitudeValue = longitudeValue;
    this.radiusLabel = radiusLabel;
    this.radiusValue = radiusValue;
    this.zoneTypeLabel = zoneTypeLabel;
    this.zoneTypeValue = zoneTypeValue;
  }

  /**
   * Abstract; the implementing binding decides how the flight is written into the views.
   */
  public abstract void setFlight(@Nullable Flight flight);

  @Nullable
  public Flight getFlight() {
    return mFlight;
  }

  /**
   * Abstract like setFlight; the drone is stored and bound separately from the flight.
   */
  public abstract void setDrone(@Nullable Drone drone);

  @Nullable
  public Drone getDrone() {
    return mDrone;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false and a non-null root,
   * root still supplies layout params but nothing is attached.
   */
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFlightDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityFlightDetailBinding>inflateInternal(inflater, R.layout.activity_flight_detail, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so nothing is attached and no parent supplies layout params for the
   * root view.
   */
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFlightDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityFlightDetailBinding>inflateInternal(inflater, R.layout.activity_flight_detail, null, false, component);
  }

  /**
   * The view should be the root of an activity_flight_detail layout, and the base bind result is
   * cast to this type.
   */
  public static ActivityFlightDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFlightDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityFlightDetailBinding)bind(component, view, R.layout.activity_flight_detail);
  }
}
