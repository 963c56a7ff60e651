/*
 * Turns one RestrictionInfo into the text and visibility of six text views under a linear-layout
 * root. Setting the info records a dirty bit and asks for a rebind; executeBindings then takes and
 * clears the dirty bits once, builds six strings from the info and writes each to its view, hiding
 * every view whose string is null or empty. A null info leaves all six strings null, so all six
 * views are hidden.
 */
package com.prinoro.kaidu.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prinoro.kaidu.BR;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.RestrictionInfo;

/**
 * Binds one RestrictionInfo to list_view_restriction_info_item: name, zone type, height range,
 * time range, purpose and drone category (bound views binding_1..binding_6, no ids).
 */
public class ListViewRestrictionInfoItemBindingImpl extends ListViewRestrictionInfoItemBinding {

  @NonNull
  private final LinearLayout mboundView0;
  /**
   * Index i is the view that texts[i] fills; the constructor takes it from bindings[i + 1],
   * because slot 0 of bindings is the root.
   */
  @NonNull
  private final TextView[] mboundViews = new TextView[6];

  public ListViewRestrictionInfoItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus the six text views, one more than the length of the view array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, null));
  }

  private ListViewRestrictionInfoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    for (int i = 0; i < mboundViews.length; i++) {
      mboundViews[i] = (TextView) bindings[i + 1];
      mboundViews[i].setTag(null);
    }
    setRootTag(root);
    // Flags everything dirty, so the first rebind runs and hides the views even before any info is
    // set.
    invalidateAll();
  }

  /**
   * Bit 0x1 means the info was set and bit 0x2 means everything was invalidated; the constructor's
   * invalidateAll call replaces this start value with 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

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
    if (BR.restrictionInfo == variableId) {
      setRestrictionInfo((RestrictionInfo) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setRestrictionInfo(@Nullable RestrictionInfo restrictionInfo) {
    // The field is written before the flag is set, so the rebind that follows reads the new value.
    this.mRestrictionInfo = restrictionInfo;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.restrictionInfo);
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
      // The bits are read and cleared under the lock, so an info set during binding sets a new bit
      // and leads to another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x3L) == 0) {
      return;
    }
    RestrictionInfo info = mRestrictionInfo;
    String[] texts = new String[6];
    if (info != null) {
      texts[0] = info.name;
      // zoneType is shown when present; type is used only when zoneType is null.
      texts[1] = info.zoneType != null ? info.zoneType : info.type;
      // Without a height, texts[2] stays null and the height view is hidden.
      if (info.height != null) {
        texts[2] = range(info.height.from, info.height.to);
      }
      texts[3] = range(info.timeFromReal, info.timeToReal);
      texts[4] = info.zonePurpose;
      texts[5] = info.droneCategory;
    }
    for (int i = 0; i < mboundViews.length; i++) {
      TextViewBindingAdapter.setText(mboundViews[i], texts[i]);
      // For example, an info with name "A" and a null zonePurpose shows the name view and hides
      // the purpose view.
      mboundViews[i].setVisibility(texts[i] == null || texts[i].length() == 0 ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Returns null only when both ends are null. A missing end is passed as an empty string, so from
   * "0" with a null to formats measurements_range with "0" and "".
   */
  private String range(String from, String to) {
    if (from == null && to == null) {
      return null;
    }
    return mboundView0.getResources().getString(R.string.measurements_range,
        from != null ? from : "", to != null ? to : "");
  }
}
