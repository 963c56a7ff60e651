/*
 * Declares the binding for the list_view_restriction_info_item layout. It exposes no views as
 * fields and carries one bindable RestrictionInfo. setRestrictionInfo is abstract, and
 * getRestrictionInfo returns the stored field, which may be null. The static inflate overloads
 * build that layout and the bind overloads attach to an existing view; those without a component
 * use DataBindingUtil's default one.
 */
package com.prinoro.kaidu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.RestrictionInfo;

public abstract class ListViewRestrictionInfoItemBinding extends ViewDataBinding {
  @Bindable
  protected RestrictionInfo mRestrictionInfo;

  protected ListViewRestrictionInfoItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setRestrictionInfo(@Nullable RestrictionInfo restrictionInfo);

  @Nullable
  public RestrictionInfo getRestrictionInfo() {
    return mRestrictionInfo;
  }

  @NonNull
  public static ListViewRestrictionInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the parent only supplies layout params; with true, the inflated
    // view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListViewRestrictionInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListViewRestrictionInfoItemBinding>inflateInternal(inflater, R.layout.list_view_restriction_info_item, root, attachToRoot, component);
  }

  @NonNull
  public static ListViewRestrictionInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListViewRestrictionInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the result is detached and gets no parent layout params.
    return ViewDataBinding.<ListViewRestrictionInfoItemBinding>inflateInternal(inflater, R.layout.list_view_restriction_info_item, null, false, component);
  }

  public static ListViewRestrictionInfoItemBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListViewRestrictionInfoItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ListViewRestrictionInfoItemBinding)bind(component, view, R.layout.list_view_restriction_info_item);
  }
}
