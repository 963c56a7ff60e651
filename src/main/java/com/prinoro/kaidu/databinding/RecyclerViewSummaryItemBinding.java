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

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<RecyclerViewSummaryItemBinding>inflateInternal(inflater,
                R.layout.recycler_view_summary_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
