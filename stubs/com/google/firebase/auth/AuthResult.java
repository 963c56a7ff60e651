// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served here): the
// result of a sign-in.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
