/*
 * Fills one row of the drone category list: the bound position selects the title from the
 * drone_subcategories array and the description from drone_subcategories_descriptions. setPosition
 * stores the value, sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings clears the bits under the lock and, if either bit was set, reads both arrays and
 * writes both texts.
 */
package com.prinoro.kaidu.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.prinoro.kaidu.BR;
import com.prinoro.kaidu.R;

public class ListViewDroneOperationalCategoryItemBindingImpl extends ListViewDroneOperationalCategoryItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // With both maps null, every view bound here is found by its tag: the root at 0, the title at
    // 1 and flightLogMessage at 2.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final TextView mboundView1;

  public ListViewDroneOperationalCategoryItemBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 is the slot count for those three tagged views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ListViewDroneOperationalCategoryItemBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        );
    // The tags are cleared once the views are located, and the root tag then points back to this
    // binding.
    this.flightLogMessage.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Only the refresh bit remains after this, replacing the all-ones start value, so the first
      // pass writes both texts.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other id returns false; a non-Integer value throws on the cast.
    if (BR.position == variableId) {
      setPosition((java.lang.Integer) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPosition(@Nullable Integer Position) {
    this.mPosition = Position;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Observers of position are told before the rebind is scheduled.
    notifyPropertyChanged(BR.position);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and zeroing the flags together lets a setPosition call made during the pass start
    // another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer position = mPosition;
    int positionInt0 = 0;
    java.lang.String androidStringDroneSubcategoriesDescriptionsPositionUnboxInt = null;
    java.lang.String androidStringDroneSubcategoriesPositionUnboxInt = null;

    if ((dirtyFlags & 0x3L) != 0) {

      // read ViewDataBinding.safeUnbox(position)
      positionInt0 = ViewDataBinding.safeUnbox(position);


      // read (drone_subcategories_descriptions)[ViewDataBinding.safeUnbox(position)]
      androidStringDroneSubcategoriesDescriptionsPositionUnboxInt = getFromArray(flightLogMessage.getResources().getStringArray(R.array.drone_subcategories_descriptions), positionInt0);
      // read (drone_subcategories)[ViewDataBinding.safeUnbox(position)]
      androidStringDroneSubcategoriesPositionUnboxInt = getFromArray(mboundView1.getResources().getStringArray(R.array.drone_subcategories), positionInt0);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      TextViewBindingAdapter.setText(this.flightLogMessage, androidStringDroneSubcategoriesDescriptionsPositionUnboxInt);
      TextViewBindingAdapter.setText(this.mboundView1, androidStringDroneSubcategoriesPositionUnboxInt);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): position
      flag 1 (0x2L): null
  flag mapping end*/
}
