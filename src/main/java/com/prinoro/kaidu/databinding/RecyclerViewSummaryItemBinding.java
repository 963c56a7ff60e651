/*
 * Declares the title variable of the summary-item binding; the implementing class stores the value
 * in mTitle and writes it to its text view on the next rebind.
 */
package com.prinoro.kaidu.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for recycler_view_summary_item (variable title). No view has an id.
 */
public abstract class RecyclerViewSummaryItemBinding extends ViewDataBinding {
  @Bindable
  protected String mTitle;

  protected RecyclerViewSummaryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setTitle(@Nullable String title);
}
