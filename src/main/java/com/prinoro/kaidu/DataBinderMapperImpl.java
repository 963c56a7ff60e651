/*
 * Maps layout resources to their data-binding classes. A static table turns each of the five
 * supported layout ids into an internal number from 1 to 5. getDataBinder switches on that number,
 * checks the root view's tag against the one expected string for that layout, and builds the
 * matching binding. getLayoutId does the reverse lookup from tag to layout id. convertBrIdToString
 * turns a binding-variable id into its name, and collectDependencies adds the base-adapters
 * mapper.
 */
package com.prinoro.kaidu;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prinoro.kaidu.databinding.ActivityDroneDetailBindingImpl;
import com.prinoro.kaidu.databinding.ActivityFlightDetailBindingImpl;
import com.prinoro.kaidu.databinding.ListViewDroneOperationalCategoryItemBindingImpl;
import com.prinoro.kaidu.databinding.ListViewRestrictionInfoItemBindingImpl;
import com.prinoro.kaidu.databinding.RecyclerViewSummaryItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDRONEDETAIL = 1;

  private static final int LAYOUT_ACTIVITYFLIGHTDETAIL = 2;

  private static final int LAYOUT_LISTVIEWDRONEOPERATIONALCATEGORYITEM = 3;

  private static final int LAYOUT_LISTVIEWRESTRICTIONINFOITEM = 4;

  private static final int LAYOUT_RECYCLERVIEWSUMMARYITEM = 5;

  /**
   * Keys are layout resource ids. SparseIntArray.get returns 0 for a missing key, which is why the
   * internal numbers start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_drone_detail, LAYOUT_ACTIVITYDRONEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_flight_detail, LAYOUT_ACTIVITYFLIGHTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_view_drone_operational_category_item, LAYOUT_LISTVIEWDRONEOPERATIONALCATEGORYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_view_restriction_info_item, LAYOUT_LISTVIEWRESTRICTIONINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_view_summary_item, LAYOUT_RECYCLERVIEWSUMMARYITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layout not in the table yields 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must be present and exact. For example, a view for activity_flight_detail maps to
      // 2 and must carry "layout/activity_flight_detail_0"; any other tag raises an
      // IllegalArgumentException that reports the tag received.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDRONEDETAIL: {
          if ("layout/activity_drone_detail_0".equals(tag)) {
            return new ActivityDroneDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_drone_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFLIGHTDETAIL: {
          if ("layout/activity_flight_detail_0".equals(tag)) {
            return new ActivityFlightDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_flight_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTVIEWDRONEOPERATIONALCATEGORYITEM: {
          if ("layout/list_view_drone_operational_category_item_0".equals(tag)) {
            return new ListViewDroneOperationalCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_view_drone_operational_category_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTVIEWRESTRICTIONINFOITEM: {
          if ("layout/list_view_restriction_info_item_0".equals(tag)) {
            return new ListViewRestrictionInfoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_view_restriction_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERVIEWSUMMARYITEM: {
          if ("layout/recycler_view_summary_item_0".equals(tag)) {
            return new RecyclerViewSummaryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_view_summary_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layouts that this mapper does not handle.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null at once. The switch below has no cases, so for a known
    // layout this only checks that the first view has a tag and then returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the same not-found value the layout table uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal.intValue();
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 5.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base-adapters library's mapper to the returned list alongside this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Binding-variable names keyed by id, where 0 is "_all".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "drone");
      sKeys.put(2, "flight");
      sKeys.put(3, "position");
      sKeys.put(4, "restrictionInfo");
      sKeys.put(5, "title");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag checks in getDataBinder: each expected tag maps back to its layout
     * id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_drone_detail_0", R.layout.activity_drone_detail);
      sKeys.put("layout/activity_flight_detail_0", R.layout.activity_flight_detail);
      sKeys.put("layout/list_view_drone_operational_category_item_0", R.layout.list_view_drone_operational_category_item);
      sKeys.put("layout/list_view_restriction_info_item_0", R.layout.list_view_restriction_info_item);
      sKeys.put("layout/recycler_view_summary_item_0", R.layout.recycler_view_summary_item);
    }
  }
}
