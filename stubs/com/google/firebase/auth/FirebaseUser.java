// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served here): the
// user signed in by custom token.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    /** Custom-token users are never anonymous. */
    public boolean isAnonymous() {
        return false;
    }

    /** The current ID token; forceRefresh issues a new one. Fails once the user signed out. */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return auth.idTokenFor(this, forceRefresh);
    }
}
