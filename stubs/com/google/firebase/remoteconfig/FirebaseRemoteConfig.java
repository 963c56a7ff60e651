// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config is a server,
// not served here).
//
// The "server": FirebaseRemoteConfig.SERVER_VALUES, a process-wide map of key -> value (as text) that
// tests and the backend stand-in fill. fetchAndActivate() makes exactly those values the active
// ones. Reads take the active value, else the default from setDefaultsAsync (parsed at once from
// the <defaultsMap> XML resource), else 0 / 0.0 / "". The minimum fetch interval is accepted but
// not enforced: every fetch reads the server map.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    /** The values the Remote Config server holds (key -> value as text). */
    public static final Map<String, String> SERVER_VALUES = new ConcurrentHashMap<>();

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the defaults from an XML resource of <entry><key>..</key><value>..</value></entry>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser xml = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                    if ("entry".equals(tag)) key = value = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = xml.getText().trim();
                    else if ("value".equals(tag)) value = xml.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) parsed.put(key, value != null ? value : "");
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    /** Fetches the server values and activates them; true if the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>(SERVER_VALUES);
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    private String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    @NonNull
    public String getString(@NonNull String key) {
        String v = value(key);
        return v != null ? v : "";
    }

    public long getLong(@NonNull String key) {
        String v = value(key);
        try {
            return v != null ? Long.parseLong(v.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(@NonNull String key) {
        String v = value(key);
        try {
            return v != null ? Double.parseDouble(v.trim()) : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
