/*
 * Vertical band of a zone: a lower and an upper bound, each with its own unit and reference type.
 * Every constructor starts from meters AGL on both bounds, and the last two then overwrite those
 * defaults.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;

public class ZoneFeatureHeight {

    public int to;
    public int from;
    public HeightUnit toUnit;
    public HeightUnit fromUnit;
    public HeightType toType;
    public HeightType fromType;

    public ZoneFeatureHeight() {
        fromUnit = HeightUnit.METER;
        toUnit = HeightUnit.METER;
        fromType = HeightType.AGL;
        toType = HeightType.AGL;
    }

    /**
     * Both bounds stay in meters AGL.
     */
    public ZoneFeatureHeight(int from, int to) {
        fromUnit = HeightUnit.METER;
        toUnit = HeightUnit.METER;
        fromType = HeightType.AGL;
        toType = HeightType.AGL;
        this.from = from;
        this.to = to;
    }

    /**
     * Band from ground (0) up to height, with one type and unit for both bounds.
     */
    public ZoneFeatureHeight(int height, HeightType type, HeightUnit unit) {
        fromUnit = HeightUnit.METER;
        toUnit = HeightUnit.METER;
        fromType = HeightType.AGL;
        toType = HeightType.AGL;
        from = 0;
        to = height;
        fromType = toType = type;
        fromUnit = toUnit = unit;
    }

    public ZoneFeatureHeight(FlightPrefs prefs) {
        fromUnit = HeightUnit.METER;
        toUnit = HeightUnit.METER;
        fromType = HeightType.AGL;
        toType = HeightType.AGL;
        // Copies the preference values, including nulls in the type or unit, over the defaults
        // just set.
        from = prefs.heightMin;
        to = prefs.height;
        fromType = toType = prefs.flightHeightType;
        fromUnit = toUnit = prefs.flightHeightUnit;
    }

    public enum HeightType {
        AGL(0),
        AMSL(1),
        FL(2);

        public final int value;

        HeightType(int type) {
            this.value = type;
        }

        public static boolean requiresUnits(int value) {
            // Only FL (2) needs no unit.
            return value != FL.value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum HeightUnit {
        /**
         * Units are stored and serialized as "m", "ft" and "fl".
         */
        @PropertyName("m")
        @SerializedName("m")
        METER(0),
        @PropertyName("ft")
        @SerializedName("ft")
        FEET(1),
        @PropertyName("fl")
        @SerializedName("fl")
        FL(2);

        public final int value;

        HeightUnit(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }
}
