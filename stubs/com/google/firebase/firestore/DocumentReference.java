// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served here).
// Writes apply at once to the in-memory database and return completed Tasks; enums and objects are
// stored as DocumentMapper encodes them (enums by name).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, db.read(path)));
    }

    /** Replaces the document with a Map or an object's properties. */
    public Task<Void> set(Object data) {
        db.write(path, DocumentMapper.encodeDocument(data));
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = DocumentMapper.encodeDocument(data);
        synchronized (db) {
            Map<String, Object> old = db.read(path);
            db.write(path, options.merge && old != null ? DocumentMapper.merge(old, fields) : fields);
        }
        return Tasks.forResult(null);
    }

    /** Sets one field ("a.b" for nested maps); fails if the document does not exist. */
    public Task<Void> update(String field, Object value) {
        return update(java.util.Collections.singletonMap(field, value));
    }

    public Task<Void> update(Map<String, Object> fields) {
        synchronized (db) {
            Map<String, Object> data = db.read(path);
            if (data == null)
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            for (Map.Entry<String, Object> e : fields.entrySet())
                data = DocumentMapper.withField(data, e.getKey(), DocumentMapper.encode(e.getValue()));
            db.write(path, data);
        }
        return Tasks.forResult(null);
    }

    /** Listens to this document: the current state at once, then every change (main thread). */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(new FirebaseFirestore.Watch(db) {
            private boolean delivered;
            private Map<String, Object> last;

            @Override
            void refresh() {
                Map<String, Object> now = db.read(path);
                if (delivered && Objects.equals(now, last)) return;
                delivered = true;
                last = now;
                DocumentSnapshot snapshot = new DocumentSnapshot(path, now);
                db.post(this, () -> listener.onEvent(snapshot, null));
            }
        });
    }
}
