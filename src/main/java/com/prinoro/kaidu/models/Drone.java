/*
 * Models a drone record that is sent through GsonRequest and mapped by Firestore: id, display
 * name, active or deleted status, creation time and a free-form meta map. Registration number,
 * manufacturer, model, weight and the privately-built and model flags all live in meta under fixed
 * keys. Typed getters and setters wrap the map and are excluded from Firestore mapping. Weight is
 * kept in grams, and WeightUnitType converts it to and from kilograms. Equality and hashing use
 * the id alone.
 */
package com.prinoro.kaidu.models;

import android.content.Context;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.prinoro.kaidu.network.GsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Drone {

    /**
     * Each value matches its ordinal, so fromPosition maps 0 to G and 1 to KG. Any other position
     * throws ArrayIndexOutOfBoundsException.
     */
    public enum WeightUnitType {
        G(0),
        KG(1);

        public final int value;
        WeightUnitType(int value)
        {
            this.value = value;
        }

        public static WeightUnitType fromPosition(int position)
        {
            return WeightUnitType.values()[position];
        }
        public int getValue()
        {
            return value;
        }
        public static Float fromGrams(Long val, WeightUnitType unit)
        {
            // Example: 1500 g gives 1.5 in KG and 1500.0 in G. A null val throws
            // NullPointerException when it is unboxed.
            return (float)val / (unit == KG ? 1000 : 1);
        }

        public static String fromGramsToString(Long val, WeightUnitType unit)
        {
            String retVal;
            // KG gives three decimals, so 1500 becomes "1.500". It is formatted in the default
            // locale, so the decimal separator may be a comma. G prints the whole gram count.
            if (unit == KG)
                retVal = String.format("%.3f", (float)val / 1000);
            else
                retVal = String.format("%d", val);
            return retVal;
        }

        public static Long toGrams(Float val, WeightUnitType unit)
        {
            // The cast truncates toward zero, so 1.2345 kg becomes 1234 g.
            return (long) (val * (unit == KG ? 1000 : 1));
        }
    }

    public static String DB_NODE_NAME = "drones";
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_DELETED = 0;

    private static final String DEFAULT_ICON_NAME = "ic_drone";

    /**
     * Firestore reads and writes the creation time as epoch milliseconds through this pair, since
     * the createdAt field itself is excluded.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = new Date(createdAt);
    }

    public long getCreatedAt() {
        return createdAt.getTime();
    }

    @GsonRequest.SerializationExclude
    public String id;

    public String displayName;

    @GsonRequest.SerializationExclude
    public int status = STATUS_ACTIVE;

    @Exclude
    @GsonRequest.SerializationExclude
    public String icon;

    @Exclude
    @GsonRequest.SerializationExclude
    public Date createdAt = new Date();

    public Map<String, Object> meta = new HashMap<>();

    public int getIconId(final Context context) {
        // Appends icon to the base name, so an icon of "2" looks up "ic_drone2". getIdentifier
        // returns 0 when no such drawable exists.
        String iconName = icon != null ? DEFAULT_ICON_NAME + icon :DEFAULT_ICON_NAME;
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, so id must be non-null before a drone is compared or hashed.
        if (obj instanceof Drone)
            return this.id.equals(((Drone) obj).id);
        return false;
    }

    @Override
    public int hashCode()
    {
        return this.id.hashCode();
    }

    public boolean isDeleted()
    {
        return status == STATUS_DELETED;
    }

    @Exclude
    public String getRegistrationNumber()
    {
        return (String)meta.get("serialNumber");
    }
    @Exclude
    public void setRegistrationNumber(String reg)
    {
        meta.put("serialNumber", reg);
    }

    @Exclude
    public String getManufacturer()
    {
        return (String)meta.get("manufacturer");
    }
    @Exclude
    public void setManufacturer(String manufacturer)
    {
        meta.put("manufacturer", manufacturer);
    }

    @Exclude
    public String getModelNumber()
    {
        return (String)meta.get("model");
    }
    @Exclude
    public void setModelNumber(String modelNumber)
    {
        meta.put("model", modelNumber);
    }

    @Exclude
    public Long getWeight() { return (Long) meta.getOrDefault("weight", 0L); }

    /**
     * Example: a stored weight of 2500 g gives 2.5.
     */
    @Exclude
    public Float getWeightKg() { return WeightUnitType.fromGrams(getWeight(), WeightUnitType.KG); }

    @Exclude
    public void setWeight(Long weight) { meta.put("weight", weight); }

    /**
     * Returns null when the flag was never set. The same holds for isModel.
     */
    @Exclude
    public Boolean isPrivatelyBuild() { return (Boolean)meta.get("privatelyBuilt"); }
    @Exclude
    public void setIsPrivatelyBuild(Boolean privatelyBuild) { meta.put("privatelyBuilt", privatelyBuild); }

    @Exclude
    public Boolean isModel() { return (Boolean)meta.get("isModel"); }
    @Exclude
    public void setIsModel(Boolean model) { meta.put("isModel", model); }
}
