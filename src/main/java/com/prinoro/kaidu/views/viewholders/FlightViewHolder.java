/*
 * Holds the views of one flight row and fills them from a Flight in bindToFlight, which a recycled
 * holder may receive again for another flight. Each bind sets all six views: number, category
 * label, start and end times, drone name, and the deleted marker with its matching text style.
 */
package com.prinoro.kaidu.views.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.network.AuthUser;

import java.text.DateFormat;

public class FlightViewHolder extends RecyclerView.ViewHolder {
    private TextView flightNumber;
    private TextView flightCategory;
    private TextView flightStart;
    private TextView flightEnd;
    private TextView droneName;
    private TextView droneNameDeleted;

    public FlightViewHolder(View itemView) {
        super(itemView);
        flightNumber = itemView.findViewById(R.id.flight_number);
        flightCategory = itemView.findViewById(R.id.flight_category);
        flightStart = itemView.findViewById(R.id.flight_started_date);
        flightEnd = itemView.findViewById(R.id.flight_ended_date);
        droneName = itemView.findViewById(R.id.flight_drone_name);
        droneNameDeleted = itemView.findViewById(R.id.flight_drone_name_deleted);
    }

    public void bindToFlight(Context context, Flight flight) {
        flightNumber.setText(flight.name);

        CharSequence[] flightCategories = context.getResources().getTextArray(R.array.flight_category);
        // The label is picked by the enum ordinal, so the order of R.array.flight_category must
        // follow the enum's order. An array shorter than the enum throws
        // ArrayIndexOutOfBoundsException.
        flightCategory.setText(flightCategories[flight.flightCategory.ordinal()]);

        // Both times use the default locale's short date and time style; the end time comes from
        // getTill() rather than a field.
        flightStart.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            .format(flight.from));
        flightEnd.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            .format(flight.getTill()));

        // The drone id is shown first and is replaced by the display name only when AuthUser finds
        // the drone.
        droneName.setText(flight.getDroneId());
        Drone drone = AuthUser.getInstance().getDrone(flight.getDroneId());
        if (drone != null) {
            droneName.setText(drone.displayName);
        }
        // A row whose drone is not found is styled like an active one, so a recycled holder drops
        // the deleted marker of an earlier row.
        if (drone != null && drone.isDeleted()) {
            droneNameDeleted.setVisibility(View.VISIBLE);
            droneName.setTextAppearance(R.style.KaiduTheme_TextViewInactive);
        }
        else {
            droneNameDeleted.setVisibility(View.GONE);
            droneName.setTextAppearance(R.style.KaiduTheme_TextViewBold);
        }
    }
}
