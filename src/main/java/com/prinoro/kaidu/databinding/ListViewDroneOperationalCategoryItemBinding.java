/*
 * Declares the binding for the list_view_drone_operational_category_item layout. It holds the
 * flightLogMessage view and a bindable Integer position, and its static factories inflate or bind
 * that layout. setPosition is abstract; ListViewDroneOperationalCategoryItemBindingImpl implements
 * it and turns the position into two texts. Each overload without a component passes
 * DataBindingUtil's default component.
 */
package com.prinoro.kaidu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prinoro.kaidu.R;

public abstract class ListViewDroneOperationalCategoryItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView flightLogMessage;

  @Bindable
  protected Integer mPosition;

  protected ListViewDroneOperationalCategoryItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView flightLogMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flightLogMessage = flightLogMessage;
  }

  public abstract void setPosition(@Nullable Integer position);

  @Nullable
  public Integer getPosition() {
    return mPosition;
  }

  @NonNull
  public static ListViewDroneOperationalCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params; with true, the inflated view is
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListViewDroneOperationalCategoryItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ListViewDroneOperationalCategoryItemBinding>inflateInternal(inflater, R.layout.list_view_drone_operational_category_item, root, attachToRoot, component);
  }

  @NonNull
  public static ListViewDroneOperationalCategoryItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListViewDroneOperationalCategoryItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflating without a parent returns a detached view tree with no parent layout params.
    return ViewDataBinding.<ListViewDroneOperationalCategoryItemBinding>inflateInternal(inflater, R.layout.list_view_drone_operational_category_item, null, false, component);
  }

  public static ListViewDroneOperationalCategoryItemBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListViewDroneOperationalCategoryItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ListViewDroneOperationalCategoryItemBinding)bind(component, view, R.layout.list_view_drone_operational_category_item);
  }
}
