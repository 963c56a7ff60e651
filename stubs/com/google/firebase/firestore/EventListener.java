// Stand-in for com.google.firebase.firestore.EventListener (Cloud Firestore, not served here).
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

/** Receives snapshots (or an error) of a document or query. */
public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
