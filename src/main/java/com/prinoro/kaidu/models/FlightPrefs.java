/*
 * Holds the settings for a flight request: height, radius, buffer and minimum height, duration in
 * minutes, start time, drone, category, path shape, height reference and unit, purpose, and the
 * authorized and insurance flags. It is Parcelable, so writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. The reported start is never earlier than now plus
 * TIME_SKEW. The end time and the future check are both computed from that adjusted start. Nothing
 * in this class reads the string key constants.
 */
package com.prinoro.kaidu.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FlightPrefs implements Parcelable {

    /**
     * Five seconds in milliseconds. It is added to the current time wherever the earliest allowed
     * start is computed.
     */
    private static final int TIME_SKEW = 5000;

    public static final String FLIGHT_HEIGHT_MIN = "flight_height_min";
    public static final String FLIGHT_HEIGHT_FL_MIN = "flight_height_min_fl";
    public static final String FLIGHT_HEIGHT_MAX = "flight_height_max";
    public static final String FLIGHT_HEIGHT_MAX_UNIT = "flight_height_max_unit";
    public static final String FLIGHT_HEIGHT_DEFAULT = "flight_height_default";
    public static final String SPECIAL_HEIGHT_MAX = "flight_height_auth_max";
    public static final String SPECIAL_HEIGHT_MAX_UNIT = "flight_height_auth_max_unit";
    public static final String FLIGHT_RADIUS_MAX = "flight_radius_max";
    public static final String FLIGHT_RADIUS_MIN = "flight_radius_min";
    public static final String FLIGHT_RADIUS_DEFAULT = "flight_radius_default";
    public static final String FLIGHT_CORRIDOR_LENGTH_MAX = "flight_corridor_length_max";
    public static final String FLIGHT_CORRIDOR_LENGTH_DEFAULT = "flight_corridor_length_default";
    public static final String SPECIAL_RADIUS_MAX = "flight_radius_auth_max";
    public static final String FLIGHT_POLYGON_AREA_MAX = "flight_polygon_area_max";
    public static final String FLIGHT_POLYGON_SIZE_DEFAULT = "flight_polygon_size_default";
    public static final String FLIGHT_POLYGON_ANGLE_MIN = "flight_polygon_angle_min";
    public static final String FLIGHT_TIME_MIN = "flight_time_min";
    public static final String FLIGHT_TIME_MAX = "flight_time_max";
    public static final String FLIGHT_TIME_DEFAULT = "flight_time_default";
    public static final String FLIGHT_CORRIDOR_LENGTH_AUTH_MAX = "flight_corridor_length_auth_max";
    public static final String FLIGHT_POLYGON_AREA_AUTH_MAX = "flight_polygon_area_auth_max";
    public static final String FLIGHT_BUFFER_MIN = "flight_corridor_radius_min";
    public static final String FLIGHT_BUFFER_MAX = "flight_corridor_radius_max";
    public static final String FLIGHT_BUFFER_AUTH_MAX = "flight_corridor_radius_auth_max";
    public static final String FLIGHT_BUFFER_DEFAULT = "flight_corridor_radius_default";
    public static final String FLIGHT_PURPOSE_DESCRIPTION_LENGTH_MAX = "flight_purpose_description_length_max";

    public static String DB_NODE_NAME = "lastUsedFlightPrefs";

    /**
     * Excluded from Firestore, like description, so only the parcel carries these two.
     */
    @Exclude
    public Date from;
    
    public int height = 0;
    public int radius = 0;
    public int heightMin = 0;
    public int buffer = 0;
    public int flightTime = 0;
    public String droneId;

    public Zone.FlightCategory flightCategory = Zone.FlightCategory.OPEN;
    public Zone.FlightPathType flightPathType = Zone.FlightPathType.CIRCLE;
    public ZoneFeatureHeight.HeightType flightHeightType = ZoneFeatureHeight.HeightType.AGL;
    public ZoneFeatureHeight.HeightUnit flightHeightUnit = ZoneFeatureHeight.HeightUnit.METER;

    @Exclude
    public Flight.ZoneDescription description = new Flight.ZoneDescription();

    public boolean authorized = false;
    public boolean insurance = false;

    public FlightPrefs() {}

    protected FlightPrefs(Parcel in) {
        // readValue returns boxed values, and each cast unboxes them. They are read in exactly the
        // order writeToParcel wrote them, so any change to one method must be mirrored in the
        // other.
        height = (int) in.readValue(null);
        radius = (int) in.readValue(null);
        flightTime = (int) in.readValue(null);
        from = (Date) in.readValue(null);
        droneId = (String) in.readValue(null);
        flightCategory = Zone.FlightCategory.valueOf(in.readString());
        flightPathType = Zone.FlightPathType.valueOf(in.readString());
        flightHeightType = ZoneFeatureHeight.HeightType.valueOf(in.readString());
        flightHeightUnit = ZoneFeatureHeight.HeightUnit.valueOf(in.readString());
        // Java evaluates the two readString calls left to right, so the type is read first. The
        // description is rebuilt through its constructor, so the text read back is dropped again
        // when the type does not require written text.
        description = new Flight.ZoneDescription(Zone.FlightDescriptionType.valueOf(in.readString()), in.readString());
        buffer = (int) in.readValue(null);
        authorized = (boolean) in.readValue(null);
        insurance = (boolean) in.readValue(null);
        heightMin = (int) in.readValue(null);
    }

    @Exclude
    public Date getTill()
    {
        // flightTime is in minutes, so 30 gives an end 1,800,000 ms after getFrom(). The int
        // product overflows past about 35,791 minutes.
        return new Date(getFrom().getTime() + this.flightTime * 60 * 1000);
    }
    public long getDuration()
    {
        // Example: 30 minutes gives 1800 seconds.
        return TimeUnit.MINUTES.toSeconds(flightTime);
    }

    @Exclude
    public Date getFrom()
    {
        // Returns from only when it is at or after now plus TIME_SKEW. A null or earlier from is
        // replaced by now plus TIME_SKEW, so the result never lies in the past.
        return (from != null && from.compareTo(new Date(System.currentTimeMillis() + TIME_SKEW)) >= 0) ? from : new Date(System.currentTimeMillis() + TIME_SKEW);
    }

    @Exclude
    public boolean isFuture()
    {
        // getFrom and this line read the clock separately. A start that getFrom just clamped
        // cannot be later than the slightly later compDate, so a clamped start always counts as
        // not future.
        Date start = getFrom();
        Date compDate = new Date(System.currentTimeMillis() + TIME_SKEW);
        return start.compareTo(compDate) > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(height);
        dest.writeValue(radius);
        dest.writeValue(flightTime);
        dest.writeValue(from);
        dest.writeValue(droneId);
        dest.writeString(flightCategory.name());
        dest.writeString(flightPathType.name());
        dest.writeString(flightHeightType.name());
        dest.writeString(flightHeightUnit.name());
        dest.writeString(description.type.name());
        // writeString accepts null, so a description without text comes back as null.
        dest.writeString(description.text);
        dest.writeValue(buffer);
        dest.writeValue(authorized);
        dest.writeValue(insurance);
        dest.writeValue(heightMin);
    }

    /**
     * Clears only radius and buffer. Height, time and all the other choices keep their values.
     */
    public void reset()
    {
        radius = 0;
        buffer = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FlightPrefs> CREATOR = new Creator<FlightPrefs>() {
        @Override
        public FlightPrefs createFromParcel(Parcel in) {
            return new FlightPrefs(in);
        }

        @Override
        public FlightPrefs[] newArray(int size) {
            return new FlightPrefs[size];
        }
    };
}
