/*
 * Holds app-wide notice settings: a zone-request message and an admin message, each a map of
 * per-language texts plus a severity. The QuerySnapshot constructor walks the collection's
 * documents and fills each message from the document whose id matches its field name. The
 * no-argument constructor leaves both messages null.
 */
package com.prinoro.kaidu.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@IgnoreExtraProperties
public class Config {

    static public String DB_NODE_NAME = "config";

    static public class Message {

        public enum Severity {
            @PropertyName("none")
            NONE,
            @PropertyName("info")
            INFO,
            @PropertyName("warning")
            WARNING,
            @PropertyName("critical")
            CRITICAL;
        }

        public Map<String, String> text = new HashMap<>();
        /**
         * Starts as NONE, so a message that gives no severity stays NONE.
         */
        public Severity severity = Severity.NONE;

        @Exclude
        public String getText(String locale)
        {
            String locText;
            if (text.containsKey(locale))
                locText = text.get(locale);
            else
                locText = text.get(Locale.ENGLISH.getLanguage());

            return locText;
        }
    }

    public Message zoneRequestMessage;
    public Message adminMessage;

    public Config() {}

    public Config(QuerySnapshot snapshot)
    {
        // Documents with any other id are ignored. A message whose document is missing from the
        // snapshot stays null.
        for (QueryDocumentSnapshot documentSnapshot : snapshot)
            switch (documentSnapshot.getId())
            {
                case "zoneRequestMessage":
                    zoneRequestMessage = documentSnapshot.toObject(Message.class);
                    break;
                case "adminMessage":
                    adminMessage = documentSnapshot.toObject(Message.class);
                    break;
            }
    }
}
