// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served here):
// a document's content at one moment (or its absence).
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {
    final String path;
    /** null when the document does not exist */
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    /** The document's key (last part of its path). */
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /** A field ("a.b" for nested maps), or null. */
    @Nullable
    public Object get(String field) {
        if (data == null) return null;
        Object v = DocumentMapper.field(data, field);
        return v == DocumentMapper.MISSING ? null : DocumentMapper.copy(v);
    }

    /** A string field, or null; a field holding another kind of value throws. */
    @Nullable
    public String getString(String field) {
        Object v = get(field);
        if (v != null && !(v instanceof String))
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        return (String) v;
    }

    /** The document as an object of the given class (rules in DocumentMapper), null if it does not exist. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : (T) DocumentMapper.decode(data, valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
