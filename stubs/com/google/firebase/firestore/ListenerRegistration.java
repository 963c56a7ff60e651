// Stand-in for com.google.firebase.firestore.ListenerRegistration (Cloud Firestore, not served here).
package com.google.firebase.firestore;

/** Handle of a snapshot listener; remove() stops its events. */
public interface ListenerRegistration {
    void remove();
}
