/*
 * Holds the address, coordinates and icon views of one search-history row. They are found once in
 * the constructor and exposed as public fields for the code that binds each row.
 */
package com.prinoro.kaidu.views.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.R;

public class SearchLocationHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView address;
    public TextView coordinates;
    public ImageView icon;

    public SearchLocationHistoryViewHolder(View itemView) {
        super(itemView);
        address = itemView.findViewById(R.id.address);
        coordinates = itemView.findViewById(R.id.coordinates);
        icon = itemView.findViewById(R.id.icon);
    }
}
