// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore is a server database,
// not served here). One in-memory database for the whole process: documents by path
// ("zone/abc", "droneUser/uid/drones/d1"), written synchronously from any thread (the app, the
// backend stand-in's HTTP thread, tests), with snapshot listeners told of every change on the main
// thread. clearPersistence() empties it and drops all listeners (tests call it between tests).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** path -> document content; a stored map is never changed, only replaced */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private Handler mainHandler;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Empties the database and drops every snapshot listener. */
    public Task<Void> clearPersistence() {
        synchronized (this) {
            documents.clear();
            for (Watch w : watches) w.active = false;
            watches.clear();
        }
        return Tasks.forResult(null);
    }

    // ---- the store, used by references, queries and snapshots ----

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** Stores (or, with null, deletes) a document and tells every listener whose result changed. */
    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) documents.remove(path);
        else documents.put(path, data);
        for (Watch w : new ArrayList<>(watches)) w.refresh();
    }

    /** The documents directly in a collection, ordered by id. */
    synchronized List<QueryDocumentSnapshot> collectionDocuments(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
            result.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
        }
        return result;
    }

    synchronized ListenerRegistration watch(Watch w) {
        watches.add(w);
        w.refresh();
        return w;
    }

    synchronized void unwatch(Watch w) {
        w.active = false;
        watches.remove(w);
    }

    /** Delivery on the main thread, as the SDK does, unless the listener was removed meanwhile. */
    synchronized void post(Watch w, Runnable delivery) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (w.active) delivery.run();
        });
    }

    /** A registered snapshot listener: refresh() compares the current result with the last one. */
    abstract static class Watch implements ListenerRegistration {
        final FirebaseFirestore db;
        volatile boolean active = true;

        Watch(FirebaseFirestore db) {
            this.db = db;
        }

        abstract void refresh();

        @Override
        public void remove() {
            db.unwatch(this);
        }
    }
}
