// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served here): the
// result of a sign-in.
package com.google.firebase.auth;

/** The app only waits for the result; the user is FirebaseAuth.getCurrentUser(). */
public interface AuthResult {
}
