// Stand-in for com.google.firebase.firestore.Source (Cloud Firestore, not served here; the in-memory
// database is both server and cache).
package com.google.firebase.firestore;

public enum Source {
    DEFAULT
}
