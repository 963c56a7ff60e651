// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore, not served here).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** A failed database operation (e.g. update of a document that does not exist). */
public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
