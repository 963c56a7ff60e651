/*
 * Keeps one title string in step with one text view. setTitle stores the title, sets dirty bit 0x1
 * and requests a rebind; executeBindings writes the title when that bit or the 0x2 invalidate bit
 * is set. The root's tag is cleared, but no reference to the root is kept.
 */
package com.prinoro.kaidu.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prinoro.kaidu.BR;

/**
 * Binds the title to recycler_view_summary_item's only bound view (binding_1).
 */
public class RecyclerViewSummaryItemBindingImpl extends RecyclerViewSummaryItemBinding {

  @NonNull
  private final TextView mboundView1;
  /**
   * The all-ones start value is replaced by 0x2 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public RecyclerViewSummaryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root and the title view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
  }

  private RecyclerViewSummaryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    ((View) bindings[0]).setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.title == variableId) {
      setTitle((String) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setTitle(@Nullable String title) {
    // The title is stored before the flag is set, so the rebind it triggers reads the new value.
    this.mTitle = title;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.title);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // The flags are cleared under the lock before binding, so a title set during binding sets a
      // new bit and causes another pass.
      mDirtyFlags = 0;
    }
    // The 0x3 mask covers both a newly set title and a full invalidation.
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView1, mTitle);
    }
  }
}
