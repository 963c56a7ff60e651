// Stand-in for com.google.firebase.firestore.MetadataChanges (Cloud Firestore, not served here; the
// in-memory database has no pending writes, so there are no metadata-only changes).
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE
}
