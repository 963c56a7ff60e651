/*
 * Zone model for a drone-flight zone, mapped to the database and to JSON. Dates are held as Date
 * fields, while the public timestamp getters and setters take and return whole epoch seconds. The
 * end time and the effective duration are worked out from from, to, duration and cancelledAt.
 * Attached messages feed the warning and info checks. The nested enums hold int-coded flight
 * options, and their static helpers check raw ints against those codes to decide which
 * combinations are allowed and which defaults to use.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prinoro.kaidu.network.GsonRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@IgnoreExtraProperties
public class Zone {

    public static String DB_NODE_NAME = "zone";
    public static String DB_NO_DRONE_NODE_NAME = "noDroneZone";

    public String id;
    @GsonRequest.SerializationExclude
    public String userId;
    public ZoneType type;
    @GsonRequest.SerializationExclude
    public Date created = new Date();
    /**
     * Length in seconds: getTill adds it to from after converting it with TimeUnit.SECONDS.
     */
    public long duration;
    public Date from;
    public Date to;
    public Date cancelledAt;
    @GsonRequest.SerializationExclude
    public ZoneStatus status = ZoneStatus.PUBLISHED;
    public String name;
    public ZoneFeature feature;
    @GsonRequest.SerializationExclude
    public ArrayList<ZoneMessage> messages = new ArrayList<>();

    /**
     * Only type is set here; created (now) and status (PUBLISHED) come from the field
     * initializers.
     */
    public Zone() {
        type = ZoneType.DRONE_ZONE;
    }

    /**
     * Shallow copy: the Date objects and the messages list are shared, so addMessage on the copy
     * also changes the original's list.
     */
    Zone(Zone zone) {
        this.id = zone.id;
        this.userId = zone.userId;
        this.type = zone.type;
        this.created = zone.created;
        this.duration = zone.duration;
        this.from = zone.from;
        this.to = zone.to;
        this.cancelledAt = zone.cancelledAt;
        this.status = zone.status;
        this.name = zone.name;
        this.feature = zone.feature;
        this.messages = zone.messages;
    }

    /**
     * Timestamp setters take epoch seconds, e.g. 90 becomes a Date at 90000 ms.
     */
    public void setCreated(long timestamp) {
        created = new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    public void setFrom(long timestamp) {
        from = new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    /**
     * With no start set, this reports the current time in seconds rather than 0.
     */
    public long getFrom() {
        return from != null
                ? TimeUnit.MILLISECONDS.toSeconds(from.getTime())
                : TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
    }

    public void setTo(long timestamp) {
        this.to = new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    /**
     * Goes through getTill, so with no explicit end it returns from plus duration, in seconds.
     */
    public long getTo() {
        return TimeUnit.MILLISECONDS.toSeconds(getTill().getTime());
    }

    public void setCancelledAt(long timestamp) {
        this.cancelledAt = new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    /**
     * Boxed so that an unset cancellation reads as null rather than 0.
     */
    public Long getCancelledAt() {
        return this.cancelledAt != null
                ? TimeUnit.MILLISECONDS.toSeconds(this.cancelledAt.getTime())
                : null;
    }

    /**
     * Stored duration unless cancelled; a cancellation 30 minutes after from gives 1800, and one
     * at or before from gives 0.
     */
    @Exclude
    public long getDuration() {
        if (cancelledAt == null) {
            return duration;
        } else if (cancelledAt.compareTo(from) > 0) {
            return TimeUnit.MILLISECONDS.toSeconds(cancelledAt.getTime() - from.getTime());
        }
        return 0;
    }

    @Exclude
    public Date getTill() {
        // Explicit end wins; otherwise from plus duration, e.g. duration 3600 puts the end one
        // hour after from.
        return to != null ? to : new Date(from.getTime() + TimeUnit.SECONDS.toMillis(duration));
    }

    public void addMessage(ZoneMessage message) {
        messages.add(message);
    }

    @Exclude
    public boolean hasWarning() {
        return hasMessageWithStatus(ZoneMessage.MessageType.WARNING);
    }

    @Exclude
    public boolean hasInfo() {
        return hasMessageWithStatus(ZoneMessage.MessageType.INFO);
    }

    /**
     * A null or empty list, or null entries, simply count as no match.
     */
    @Exclude
    private boolean hasMessageWithStatus(ZoneMessage.MessageType status) {
        if (messages == null || messages.size() == 0) return false;
        for (ZoneMessage message : messages) {
            if (message == null) continue;
            if (message.type == status) return true;
        }
        return false;
    }

    @Exclude
    public boolean isActive() {
        // Every status except FINISHED and ERASED counts as active, including REVOKED and
        // PREPARED.
        return status != ZoneStatus.FINISHED && status != ZoneStatus.ERASED;
    }

    @Exclude
    public boolean isPast() {
        // Past only once the end from getTill is strictly before now.
        return getTill().compareTo(new Date()) < 0;
    }

    @Exclude
    public boolean isFuture() {
        return from != null && from.compareTo(new Date()) > 0;
    }

    @Exclude
    public boolean isFuture(long tolerance) {
        // Tolerance is in milliseconds; 60000 means the zone starts more than one minute from now.
        return from != null && from.compareTo(new Date(System.currentTimeMillis() + tolerance)) > 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is id plus status, so the same zone in two statuses is unequal; hashCode sums
        // the same two hashes to stay consistent.
        return (obj instanceof Zone) && this.id.equals(((Zone) obj).id) && this.status.equals(((Zone) obj).status);
    }

    @Exclude
    @Override
    public int hashCode() {
        return id.hashCode() + status.hashCode();
    }

    @Override
    public String toString() {
        // Uses a plain default Gson, so the output is the full field dump, not the request format.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, Zone.class);
    }

    public enum ZoneStatus {
        FINISHED,
        PREPARED,
        PUBLISHED,
        ACTIVATED,
        ERASED,
        REVOKED
    }

    public enum ZoneType {
        DRONE_ZONE,
        NO_DRONE_ZONE,
        FUA
    }

    public enum FlightDescriptionType {
        PRIVATE(0),
        BUSINESS(1),
        OTHER(2),
        MODEL(3);

        public final int value;

        FlightDescriptionType(int value) {
            this.value = value;
        }

        /**
         * Only OTHER (2) needs a written description; requiresFAI holds only for MODEL (3).
         */
        public static boolean requiresWritten(int value) {
            return value == OTHER.value;
        }

        public boolean requiresWritten() {
            return value == OTHER.value;
        }

        public static boolean requiresFAI(int value) {
            return value == MODEL.value;
        }

        public boolean requiresFAI() {
            return value == MODEL.value;
        }

        public int getValue() {
            return value;
        }

        public boolean notAllowedForFlightCategory(int category) {
            // With a permission category only BUSINESS and OTHER pass; otherwise only BUSINESS
            // fails. SPECIFIC with PRIVATE returns true.
            return !(!Zone.FlightCategory.requiresPermission(category) ||
                    value == BUSINESS.value || value == OTHER.value) ||
                    (!Zone.FlightCategory.requiresPermission(category) &&
                            (value != PRIVATE.value && value != OTHER.value && value != MODEL.value));
        }

        public static int defaultForFlightCategory(int category) {
            // Permission categories (SPECIFIC, CERTIFIED) default to BUSINESS, any other int to
            // PRIVATE.
            return Zone.FlightCategory.requiresPermission(category) ?
                    BUSINESS.value : PRIVATE.value;
        }
    }

    public enum FlightPathType {
        CIRCLE(0),
        CORRIDOR(1),
        POLYGON(2);

        public final int value;

        FlightPathType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Circles need a radius and corridors a buffer; polygons need neither.
         */
        public static boolean requiresRadius(int value) {
            return value == FlightPathType.CIRCLE.value;
        }

        public static boolean requiresBuffer(int value) {
            return value == FlightPathType.CORRIDOR.value;
        }
    }

    public enum FlightCategory {
        OPEN(0),
        SPECIFIC(1),
        CERTIFIED(2);

        public final int value;

        FlightCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static boolean requiresPermission(int value) {
            // Ints outside 1 and 2, including unknown codes, need no permission.
            return value == FlightCategory.SPECIFIC.value ||
                    value == FlightCategory.CERTIFIED.value ;
        }

        public boolean requiresPermission() {
            return requiresPermission(value);
        }

        public static boolean lowAltitude(int value) {
            return value == FlightCategory.OPEN.value;
        }

        public boolean lowAltitude() {
            return lowAltitude(value);
        }

        public static boolean requiresMinHeight(int value) {
            // Every value that is not OPEN (0), unknown ints included, requires a minimum height.
            return !lowAltitude(value);
        }

        public boolean requiresMinHeight() {
            return requiresMinHeight(value);
        }

        public static boolean allowsHeightType(int value) {
            return value == FlightCategory.CERTIFIED.value || value == FlightCategory.SPECIFIC.value;
        }

        public boolean notAllowedForFlightDescriptionType(int value) {
            // OTHER is always allowed; BUSINESS is allowed only with a permission category, and
            // the rest only without one.
            return value != FlightDescriptionType.OTHER.value &&
                    (value == FlightDescriptionType.BUSINESS.value) ^ requiresPermission(this.value);
        }

        public static int defaultFlightDescriptionType(int category) {
            // The argument is compared against FlightDescriptionType codes: 0, 2 and 3 map to
            // OPEN, and anything else, e.g. BUSINESS (1), maps to SPECIFIC.
            return category == FlightDescriptionType.PRIVATE.value ||
                    category == FlightDescriptionType.MODEL.value ||
                    category == FlightDescriptionType.OTHER.value ?
                    OPEN.value : SPECIFIC.value;
        }
    }

}
