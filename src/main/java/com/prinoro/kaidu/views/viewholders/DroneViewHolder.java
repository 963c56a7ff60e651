/*
 * Holds the views of one drone row. The constructor looks up the name, serial, warning and icon
 * views once. The public fields let the binding code set them directly on each bind.
 */
package com.prinoro.kaidu.views.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.R;

public class DroneViewHolder extends RecyclerView.ViewHolder {
    public TextView droneName;
    public TextView droneSerial;
    public TextView droneWarning;
    public ImageView droneIcon;

    public DroneViewHolder(View itemView) {
        super(itemView);
        droneName = itemView.findViewById(R.id.drone_name);
        droneSerial = itemView.findViewById(R.id.drone_serial);
        droneWarning = itemView.findViewById(R.id.drone_warning);
        droneIcon = itemView.findViewById(R.id.drone_icon);
    }
}
