// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication is a sign-in service,
// not served here). One signed-in user per process, signed in with a custom token that the backend
// stand-in minted through createCustomToken (each token works once). The signed-in user gets random
// opaque ID tokens; the backend stand-in checks them with verifyIdToken. Auth-state listeners are
// told on the main thread: once on registration with the current state, then on each sign-in and
// sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** custom token -> uid, until used */
    private final Map<String, String> customTokens = new HashMap<>();
    /** ID token -> uid, while that user stays signed in */
    private final Map<String, String> idTokens = new HashMap<>();
    private FirebaseUser currentUser;
    private Handler mainHandler;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Signs in the user the token was minted for; a token that is unknown or used fails. */
    public Task<AuthResult> signInWithCustomToken(@NonNull String token) {
        synchronized (this) {
            String uid = customTokens.remove(token);
            if (uid == null)
                return Tasks.forException(new FirebaseException("The custom token format is incorrect or the token was used."));
            idTokens.values().removeIf(u -> currentUser != null && u.equals(currentUser.getUid()));
            currentUser = new FirebaseUser(this, uid);
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** Signs out; the user's ID tokens stop being valid. */
    public void signOut() {
        synchronized (this) {
            if (currentUser == null) return;
            String uid = currentUser.getUid();
            idTokens.values().removeIf(uid::equals);
            currentUser = null;
        }
        notifyListeners();
    }

    // ---- server side, for the backend stand-in and tests ----

    /** Mints a token that signInWithCustomToken accepts once, for the given uid. */
    public synchronized String createCustomToken(String uid) {
        String token = "ct-" + randomString();
        customTokens.put(token, uid);
        return token;
    }

    /** The uid of a currently valid ID token, or null. */
    @Nullable
    public synchronized String verifyIdToken(String idToken) {
        return idToken == null ? null : idTokens.get(idToken);
    }

    // ---- for FirebaseUser ----

    synchronized Task<GetTokenResult> idTokenFor(FirebaseUser user, boolean forceRefresh) {
        if (currentUser != user)
            return Tasks.forException(new FirebaseException("The user is signed out."));
        String token = null;
        if (!forceRefresh)
            for (Map.Entry<String, String> e : idTokens.entrySet())
                if (e.getValue().equals(user.getUid())) token = e.getKey();
        if (token == null) {
            token = "id-" + randomString();
            idTokens.put(token, user.getUid());
        }
        final String result = token;
        return Tasks.forResult(new GetTokenResult(result));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners)
            post(() -> listener.onAuthStateChanged(this));
    }

    private synchronized void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    private static String randomString() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
