/*
 * Extends Zone with flight-request data: the drone, a purpose description, liability insurance, an
 * operating category and a map of string parameters. Gson SerializedName and Firestore
 * PropertyName annotations map several fields to different stored names, such as purpose and
 * droneCategory. Status text, position and bounds are derived from Zone state: warnings, status,
 * start time and the feature geometry.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;
import com.prinoro.kaidu.R;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Flight extends Zone {

    static public String DRONE_ID_PARAM = "droneId";

    public static class ZoneDescription
    {
        public FlightDescriptionType type = FlightDescriptionType.PRIVATE;

        @SerializedName("description")
        @PropertyName("description")
        public String text;

        public ZoneDescription() {}

        /**
         * Text passed for a type that does not require written text is dropped and stays null, so
         * getText then shows the type name.
         */
        public ZoneDescription(FlightDescriptionType type, String text)
        {
            this.type = type;
            if (type.requiresWritten())
                this.text = text;
        }

        public String getText()
        {   // text is optional; fall back to the type name
            return (text != null ? text : type.name());
        }
    }

    /**
     * There is no public field here, so Firestore maps the drone through the droneRegistration
     * getter and setter below.
     */
    @SerializedName("droneRegistration")
    private String droneId;

    @SerializedName("purpose")
    @PropertyName("purpose")
    public ZoneDescription description;

    @SerializedName("liabilityInsurance")
    @PropertyName("liabilityInsurance")
    public boolean insurance = false;

    public Map<String, String> params = new HashMap<>();


    @SerializedName("droneCategory")
    @PropertyName("droneCategory")
    public Zone.FlightCategory flightCategory = Zone.FlightCategory.OPEN;

    /**
     * Exposes the category as an integer. setFlightCategory treats that integer as an ordinal, so
     * the round trip holds only when getValue returns the ordinal. An out-of-range id throws.
     */
    public int getFlightCategory()
    {
        return flightCategory.getValue();
    }

    public void setFlightCategory(int id)
    {
        this.flightCategory = Zone.FlightCategory.values()[id];
    }

    public Flight() {}

    /**
     * Copy constructor. params and description are shared with the source, not copied, so a change
     * to one flight's map shows in the other.
     */
    public Flight(Flight flight)
    {
        super(flight);
        this.droneId = flight.droneId;
        this.description = flight.description;
        this.insurance = flight.insurance;
        this.params = flight.params;
        this.flightCategory = flight.flightCategory;
    }


    @Exclude
    public void setParam(String name, String val)
    {
        params.put(name, val);
    }
    @Exclude
    public String getParam(String name)
    {
        return params.get(name);
    }

    @PropertyName("droneRegistration")
    public String getDroneId() {
        return droneId;
    }

    @PropertyName("droneRegistration")
    public void setDroneId(String droneId) {
        this.droneId = droneId;
    }

    @Exclude
    public int getStatusStringRes()
    {
        // The order sets precedence. A warning marks the flight rejected even if it also has info
        // or was erased, and info is checked before cancellation.
        if (hasWarning())
            return R.string._rejected;
        else if (hasInfo())
        {
            return (isFuture() ? R.string._planned_with_warning : R.string._approved_with_warning);
        }
        else if (this.status == ZoneStatus.ERASED)
        {
            return R.string._canceled;
        }
        return (isFuture() ? R.string._planned : R.string._approved);
    }

    @Exclude
    public LatLng getPosition()
    {
        // Uses the feature's stored center when there is one. Otherwise it takes the center of the
        // bounds of the perimeter points.
        if (feature.center != null)
            return new LatLng(feature.center.lat, feature.center.lon);
        LatLngBounds bounds = this.getBounds();
        return bounds.getCenter();
    }
    @Exclude
    public LatLngBounds getBounds()
    {
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // the feature needs at least one perimeter point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng pos : feature.getPerimeterPoints())
            builder.include(pos);
        return builder.build();
    }

    @Exclude
    public void setFai(String fai)
    {
        // Stored as the faiNumber entry in params.
        this.setParam("faiNumber", fai);
    }
    @Exclude
    public String getFai()
    {
        return this.getParam("faiNumber");
    }
}
