/*
 * RecyclerView adapter that shows drone operational category indices through data binding. Given
 * ascending weight thresholds, updateData picks the first category whose threshold exceeds the
 * weight and adds category 2 whenever one is found. setWeight reruns this and refreshes the list.
 */
package com.prinoro.kaidu.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.BR;
import com.prinoro.kaidu.databinding.ListViewDroneOperationalCategoryItemBinding;

import java.util.ArrayList;

public class DroneOperationalCategoryItemsAdapter extends RecyclerView.Adapter<DroneOperationalCategoryItemsAdapter.BindableViewHolder> {
    ArrayList<Integer> data = new ArrayList<>();
    int[] mWeightRanges;

    public DroneOperationalCategoryItemsAdapter(final ArrayList<Integer> data) {
        this.data = data;
    }

    /**
     * The data field initializer has already run here, so updateData can clear and fill it.
     */
    public DroneOperationalCategoryItemsAdapter(int[] weights, Long weight) {
        this.mWeightRanges = weights;

        updateData(weight);
    }

    @Override
    public BindableViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ListViewDroneOperationalCategoryItemBinding binding =
                ListViewDroneOperationalCategoryItemBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false
                );

        return new BindableViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final BindableViewHolder holder, final int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class BindableViewHolder extends RecyclerView.ViewHolder {

        private final ListViewDroneOperationalCategoryItemBinding binding;

        public BindableViewHolder(final ListViewDroneOperationalCategoryItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        /**
         * executePendingBindings applies the new value at once, so a recycled row does not briefly
         * show its old category.
         */
        public void bind(final Integer category) {
            this.binding.setVariable(BR.position, category);
            this.binding.executePendingBindings();
        }
    }

    public void setWeight(Long weight) {
        updateData(weight);
    }

    /**
     * weight must not be null, because it is unboxed for the comparison. E.g. with thresholds
     * {250, 25000}, weight 100 gives [0, 2], 1000 gives [1, 2], and 30000 matches none, leaving
     * the list empty.
     */
    protected void updateData(Long weight) {
        data.clear();

        for(int i=0; i < mWeightRanges.length; i++) {
            int threshold = mWeightRanges[i];

            if(weight < threshold) {
                data.add(i);

                break;
            }
        }

        if(data.size() > 0 && !data.contains(2)) {
            data.add(2);
        }

        notifyDataSetChanged();
    }
}
