/*
 * Message attached to a zone, with localized texts looked up by language and by channel, and
 * optional conflict geometry. Text lookups fall back to English for the UI channel and to an empty
 * string, and the shorter getText and getTitle overloads fill in defaults and delegate down to the
 * full form. Creation time is moved in epoch seconds through setCreated and getCreated, while the
 * Date field itself is excluded from the database.
 */
package com.prinoro.kaidu.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;
import com.prinoro.kaidu.utils.WktConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ZoneMessage {

    /**
     * Channel keys used in the inner map of texts.
     */
    public static final String MESSAGE_CHANNEL_PUSH = "push";
    public static final String MESSAGE_CHANNEL_UI = "ui";

    public String zoneId;
    @Exclude
    public Date created;
    public MessageType type;
    public MessageSeverity severity;
    /**
     * Language code, then channel, then the title and text pair.
     */
    public Map<String, Map<String, MessageText>> texts = new HashMap<>();
    public Map<String, NDZText> ndzTexts = new HashMap<>();
    public ZoneMessageConflictType conflict;

    public void setCreated(long timestamp) {
        created = new Date(timestamp * 1000);
    }

    public long getCreated() {
        return created.getTime() / 1000;
    }

    @Exclude
    public boolean isWarning() {
        return type == MessageType.WARNING;
    }

    @Exclude
    public boolean isInfo() {
        return type == MessageType.INFO;
    }

    @Exclude
    public String getText() {
        // Defaults to English and the UI channel, and returns body text rather than the title.
        return getText(Locale.ENGLISH.getLanguage());
    }

    @Exclude
    public String getText(String lang) {
        return getText(lang, false);
    }

    @Exclude
    public String getText(String lang, boolean getTitle) {
        return getText(lang, getTitle, MESSAGE_CHANNEL_UI);
    }

    @Exclude
    public String getText(String lang, boolean getTitle, String msgChannel) {
        // No texts at all yields "" without any lookup.
        if (texts.isEmpty()) return "";
        StringBuilder messageText = new StringBuilder("");

        // If the language lacks this channel, English is tried instead; e.g. "de" with only
        // "en"/"ui" present returns the English UI text.
        if (!texts.containsKey(lang) || !texts.get(lang).containsKey(msgChannel)) {
            lang = Locale.ENGLISH.getLanguage();
        }
        if (texts.containsKey(lang) && texts.get(lang).containsKey(msgChannel)) {
            if (getTitle) {
                messageText.append(texts.get(lang).get(msgChannel).title);
            } else {
                messageText.append(texts.get(lang).get(msgChannel).text);
            }
        }
        return messageText.toString();
    }

    @Exclude
    public String getTitle(String lang, String msgChannel) {
        if (texts.isEmpty()) return "";

        // Same fallback as getText, but returns the title itself and "" when nothing matches.
        if (!texts.containsKey(lang) || !texts.get(lang).containsKey(msgChannel)) {
            lang = Locale.ENGLISH.getLanguage();
        }
        if (texts.containsKey(lang) && texts.get(lang).containsKey(msgChannel)) {
            return texts.get(lang).get(msgChannel).title;
        }
        return "";
    }

    @Exclude
    public String getTitle(String lang) {
        return getTitle(lang, MESSAGE_CHANNEL_UI);
    }

    @Exclude
    public LatLng[] getPoints() {
        // No conflict geometry, or a converter result of null, gives an empty array rather than
        // null.
        if (conflict == null || conflict.geometry == null || conflict.geometry.wkt == null)
            return new LatLng[0];
        ArrayList<LatLng> points = WktConverter.getPoints(conflict.geometry.wkt);
        return points != null ? points.toArray(new LatLng[0]) : new LatLng[0];
    }

    public enum MessageType {
        INFO,
        WARNING
    }

    public enum MessageSeverity {

        /**
         * Severities are serialized in lower case, e.g. "restriction".
         */
        @PropertyName("info")
        @SerializedName("info")
        INFO(0),
        @PropertyName("restriction")
        @SerializedName("restriction")
        RESTRICTION(1),
        @PropertyName("prohibition")
        @SerializedName("prohibition")
        PROHIBITION(2);

        public final int value;

        MessageSeverity(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    private static class MessageText {
        public String title;
        public String text;
    }

    private static class NDZText {
        public String text;
    }
}
