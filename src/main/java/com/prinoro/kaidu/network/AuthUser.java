/*
 * Keeps one process-wide signed-in user that mirrors the Firebase Authentication account and the
 * user record fetched from the app's API. getInstance builds it lazily, and only while Firebase
 * reports a current user. The constructor then does three things: it registers for auth-state
 * changes, fetches the licence version and URL from remote config, and attaches Firestore snapshot
 * listeners to the user document and its drone subcollection. Each user-document snapshot and each
 * sign-in event runs refreshUserFromRemote, which refreshes the ID token and ends in update, which
 * copies fields and notifies registered listeners. The loadedProgress bit mask records which of
 * user, drones and licence have arrived, and sign-out clears the singleton and detaches its auth
 * and Firestore listeners.
 */
package com.prinoro.kaidu.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prinoro.kaidu.AAuthActivity;
import com.prinoro.kaidu.ABaseActivity;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.models.annotations.WriteExclude;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@IgnoreExtraProperties
public class AuthUser extends User implements FirebaseAuth.AuthStateListener, EventListener<DocumentSnapshot> {

    public static String PREFERENCES_NAME = "user-prefs";
    /**
     * Preference key for the saved login name, read by getEmail and kept on logout.
     */
    public static String PREF_LOGIN_NAME = "login";
    /**
     * Preference key for the saved password; logOut removes only this entry.
     */
    public static String PREF_PASSWORD = "password";
    /**
     * Firestore field on the user document holding the licence version the user agreed to;
     * setHasAgreed writes it and onEvent reads it.
     */
    public static String DB_NODE_LICENSE_VERSION_FIELD = "disclaimerVersion";
    public static String DB_NODE_EXPIRED_AT_FIELD = "expiredAt";
    /**
     * Subcollection under the user document holding one document per messaging token, with the
     * token itself as the document id.
     */
    public static String DB_NODE_FCM_TOKEN_NAME = "notificationTokens";
    private static String TAG = "AuthUser";
    private static AuthUser mInstance;
    /**
     * Static cache of the latest Firebase ID token. refreshUserFromRemote sets it, and a failed
     * refresh or sign-out sets it back to null.
     */
    private static String mIdToken;
    /**
     * Shared by both minutes-left methods to parse timestamps with a literal trailing Z; its zone
     * is set to UTC when the private constructor runs.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Codes compared against the inherited status field by the isInDeletion, isInExpiration,
     * isExpired and isDeleted checks.
     */
    public static int USER_STATUS_ACTIVE = 1;
    public static int USER_STATUS_BLOCKED = 2;
    public static int USER_STATUS_DISABLED = 3;
    public static int USER_STATUS_IN_EXPIRATION = 4;
    public static int USER_STATUS_EXPIRED = 5;
    public static int USER_STATUS_IN_DELETION = 6;
    public static int USER_STATUS_DELETED = 7;

    /**
     * Powers of two combined with OR into loadedProgress, so each bit is independent; for example,
     * user plus licence gives 1 | 4 = 5.
     */
    private static int LOADED_USER = 1;
    private static int LOADED_DRONES = 2;
    private static int LOADED_LICENSE = 4;

    @GsonRequest.SerializationExclude
    private FirebaseUser mAuthUser;
    @GsonRequest.SerializationExclude
    private ListenerRegistration mUserRegistration, mDronesRegistration;
    @GsonRequest.SerializationExclude
    private ArrayMap<String, Drone> mDrones = new ArrayMap<>();
    @GsonRequest.SerializationExclude
    private ArrayList<OnUserChangeEventListener> mListeners = new ArrayList<>();
    @GsonRequest.SerializationExclude
    private ArrayList<OnLogOutListener> mLogoutListeners = new ArrayList<>();
    @GsonRequest.SerializationExclude
    private ArrayList<OnLicenceChangeEventListener> mLicenseListeners = new ArrayList<>();

    @Exclude
    @GsonRequest.SerializationExclude
    public transient String password;
    /**
     * Built from remote config in the constructor and left null until that fetch succeeds, so
     * readers must allow null.
     */
    @Exclude
    @GsonRequest.SerializationExclude
    public CurrentLicense currentLicense;
    /**
     * Filled from the Firestore snapshot and by setHasAgreed, then compared with
     * currentLicense.version in hasNothingToAgreeWith.
     */
    @WriteExclude
    @GsonRequest.SerializationExclude
    public String licenceAgreedVersion;

    @GsonRequest.SerializationExclude
    public boolean hasLiabilityInsurance = false;

    /**
     * In-memory bit mask of LOADED_* flags; it is only ever ORed, so bits are never cleared on
     * this instance.
     */
    @Exclude
    @GsonRequest.SerializationExclude
    private int loadedProgress = 0;

    /**
     * Held in memory only; a new instance after sign-in starts undismissed again.
     */
    @Exclude
    @GsonRequest.SerializationExclude
    private boolean expirationDismissed = false;

    @WriteExclude
    @GsonRequest.SerializationExclude
    public FlightPrefs lastUsedFlightPrefs = new FlightPrefs();

    /**
     * Only getInstance calls this, with a non-null Firebase user, which getUid below depends on.
     */
    private AuthUser(FirebaseUser authUser) {
        mAuthUser = authUser;
        // Makes the trailing Z in parsed timestamps count as UTC instead of the device zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Routes sign-in and sign-out to onAuthStateChanged; Firebase also calls the listener once
        // right after registration with the current state.
        FirebaseAuth.getInstance().addAuthStateListener(this);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config may refetch at most every 5 minutes, which TimeUnit converts to 300
        // seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The licence is replaced and listeners are notified only when the fetched version differs
        // from the one held. A failed fetch leaves LOADED_LICENSE unset, so isLoadedLicense stays
        // false.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            if (currentLicense == null || !firebaseRemoteConfig.getString(CurrentLicense.VERSION_FIELD).equals(currentLicense.version)) {
                                currentLicense = new CurrentLicense(firebaseRemoteConfig.getString(CurrentLicense.VERSION_FIELD), firebaseRemoteConfig.getString(CurrentLicense.URL_FIELD));
                                loadedProgress = loadedProgress | LOADED_LICENSE;
                                for (OnLicenceChangeEventListener listener : mLicenseListeners) {
                                    listener.onLicenseChanged(currentLicense);
                                }
                            }
                        }
                    }
                });

        // The user document is keyed by uid, and its snapshots go to this instance's onEvent.
        mUserRegistration = FirebaseFirestore.getInstance().collection(DB_NODE_NAME).document(getUid()).addSnapshotListener(this);
        // Drone documents live under the user document. Each snapshot is mapped to Drone objects
        // and stored by drone id.
        mDronesRegistration = FirebaseFirestore.getInstance().collection(DB_NODE_NAME).document(getUid()).collection(Drone.DB_NODE_NAME).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    FirebaseCrashlytics.getInstance().recordException(error);
                    return;
                }

                for (QueryDocumentSnapshot droneQuerySnap : value) {
                    Drone drone = droneQuerySnap.toObject(Drone.class);
                    mDrones.put(drone.id, drone);
                }
                // The flag is set after the first error-free snapshot, even an empty one, so "no
                // drones" still counts as loaded.
                loadedProgress = loadedProgress | LOADED_DRONES;
            }
        });
    }

    /**
     * Builds a plain credential holder. It registers no listeners and leaves mAuthUser null, so
     * isAuthenticated returns false and refreshUserFromRemote returns at once.
     */
    public AuthUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Returns null while nobody is signed in, so every caller must check for null. The class lock
     * keeps concurrent first calls from building two instances.
     */
    public static AuthUser getInstance() {
        synchronized (AuthUser.class) {
            if (mInstance == null) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                    return null;
                } else {
                    mInstance = new AuthUser(firebaseUser);
                }
            }
            return mInstance;
        }
    }

    public FirebaseUser getAuthUser() {
        return mAuthUser;
    }

    /**
     * Null before the first successful refresh and after sign-out.
     */
    public static String getIdToken() {
        return mIdToken;
    }

    /**
     * Does nothing for an anonymous user or when nobody is signed in. signOut triggers
     * onAuthStateChanged, which drops the singleton. The context must be an ABaseActivity.
     */
    public void logOut(Context context) {
        if (!isAuthenticated()) {
            return;
        }
        FirebaseCrashlytics.getInstance().log(AuthUser.class.toString() + ":logOut");
        FirebaseAuth.getInstance().signOut();
        SharedPreferences preferences;
        try {
            preferences = ((ABaseActivity) context).getEncryptedSharedPreferences();
        } catch (GeneralSecurityException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // Only the password is removed; the login name stays, so getEmail can still return it
        // after logout.
        preferences.edit().remove(PREF_PASSWORD).apply();
    }

    @Exclude
    public String getUid() {
        return mAuthUser.getUid();
    }

    /**
     * Returns the cached email; otherwise reads the saved login from encrypted preferences and
     * caches it. Returns null when the preferences cannot be opened or hold no login.
     */
    @Exclude
    public String getEmail(Context context) {
        if (email != null) {
            return email;
        }
        SharedPreferences preferences;
        try {
            preferences = ((ABaseActivity) context).getEncryptedSharedPreferences();
        } catch (GeneralSecurityException | IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        email = preferences.getString(PREF_LOGIN_NAME, null);
        if (email == null) {
            return null;
        }
        return email;
    }

    @Exclude
    public List<Drone> getDrones() {
        // Returns a copy, so callers can change the list without touching the cached map.
        return new ArrayList<>(mDrones.values());
    }

    @Exclude
    public Drone getDrone(String droneId) {
        return mDrones.get(droneId);
    }

    @Exclude
    public Drone getDroneByName(String name, boolean archived) {
        for (Map.Entry<String, Drone> entry : mDrones.entrySet()) {
            if (entry.getValue().displayName.equals(name) && entry.getValue().isDeleted() == archived) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Exclude
    public Drone getOneActiveDrone() {
        for (Map.Entry<String, Drone> entry : mDrones.entrySet()) {
            if (!entry.getValue().isDeleted()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * On sign-out the singleton and cached token are cleared and this instance's auth and Firestore
     * listeners are removed, so the next getInstance builds a fresh instance. On sign-in the user
     * is reloaded and the messaging token is stored.
     */
    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        mAuthUser = auth.getCurrentUser();
        if (mAuthUser == null) {
            mInstance = null;
            mIdToken = null;
            auth.removeAuthStateListener(this);
            // Removing both registrations stops Firestore from calling back into this discarded
            // instance.
            mUserRegistration.remove();
            mDronesRegistration.remove();
            // An empty id detaches later crash reports from the signed-out user.
            FirebaseCrashlytics.getInstance().setUserId("");
            // Logout listeners run after mInstance is already null, so getInstance inside them
            // returns null unless Firebase has a user again.
            for (OnLogOutListener listener : mLogoutListeners) {
                listener.onAuthUserLogedOut();
            }
        } else {
            FirebaseCrashlytics.getInstance().setUserId(mAuthUser.getUid());
            refreshUserFromRemote();
            // Stores the current messaging token under the user document each time a sign-in event
            // arrives.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            Log.d(TAG, "Refreshed token");
                            onNewGCMToken(token);
                        }
                    });
        }
    }

    /**
     * Forces a token refresh before each user request and caches the new token in mIdToken first.
     * A failed refresh clears the token, sends no request and reports failure through update(null).
     */
    public void refreshUserFromRemote() {
        if (mAuthUser == null) {
            return;
        }

        // LOADED_USER is set only after update returns, so listeners notified inside update still
        // see isLoaded() false on the first load.
        ResponseListener<User, ErrorResponse> userResponseListener = new ResponseListener<User, ErrorResponse>() {
            @Override
            public void requestStarted() {
                FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString() + ":gettingUser");
            }

            @Override
            public void onSuccess(User response) {
                update(response);
                loadedProgress = loadedProgress | LOADED_USER;
            }

            // Both error paths call update(null), so failure listeners hear about HTTP errors as
            // well as token failures.
            @Override
            public void onError(ErrorResponse errorResponse, VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                update(null);
            }

            @Override
            public void onError(VolleyError error) {
                update(null);
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        };

        // Passing true forces a network refresh instead of reusing a cached token.
        mAuthUser.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            mIdToken = task.getResult().getToken();
                            APIClient
                                    .getInstance()
                                    .getUser(AuthUser.this, userResponseListener);
                        } else {
                            mIdToken = null;
                            update(null);
                        }
                    }
                });
    }

    /**
     * A null user means the load failed. Fields are left untouched, and only listeners that also
     * implement OnUserFailedToLoadEventListener are told. A non-null user has its API fields
     * copied; licenceAgreedVersion is not among them, since it comes from Firestore.
     */
    public void update(User user) {
        if (user == null) {
            for (OnUserChangeEventListener listener : mListeners) {
                if (listener instanceof OnUserFailedToLoadEventListener) {
                    ((OnUserFailedToLoadEventListener) listener).onAuthUserFailedToLoad();
                }
            }
            return;
        }
        id = user.id;
        email = user.email;
        phone = user.phone;
        firstName = user.firstName;
        lastName = user.lastName;
        status = user.status;
        licenseId = user.licenseId;
        deletedAt = user.deletedAt;
        expiredAt = user.expiredAt;
        meta = user.meta;
        for (OnUserChangeEventListener listener : mListeners) {
            listener.onAuthUserChanged(this);
        }
        // Licence listeners receive currentLicense, which may still be null if remote config has
        // not finished.
        for (OnLicenceChangeEventListener listener : mLicenseListeners) {
            listener.onLicenseChanged(currentLicense);
        }
    }

    @Exclude
    public boolean isAuthenticated() {
        return mAuthUser != null && !mAuthUser.isAnonymous();
    }

    @Exclude
    public boolean isLoaded() {
        return (loadedProgress & LOADED_USER) == LOADED_USER;
    }

    @Exclude
    public boolean isLoadedLicense() {
        // Both bits are required. For example, a progress of 4 (licence only) & 5 = 4, which is
        // not 5, so the result is false; a progress of 5 gives true.
        return (loadedProgress & (LOADED_USER | LOADED_LICENSE)) == (LOADED_USER | LOADED_LICENSE);
    }

    @Exclude
    public boolean isLoadedDrones() {
        return (loadedProgress & (LOADED_USER | LOADED_DRONES)) == (LOADED_USER | LOADED_DRONES);
    }

    @Exclude
    public boolean hasNothingToAgreeWith() {
        // True while no licence has loaded, or when the agreed version equals the current one. A
        // null agreed version with a loaded licence gives false.
        return currentLicense == null || currentLicense.version.equals(licenceAgreedVersion);
    }

    @Exclude
    public boolean isInDeletion() {
        return status == USER_STATUS_IN_DELETION;
    }

    @Exclude
    public boolean isInExpiration() {
        // True for an active user with an expiry date, until setDismissedExpiration is called on
        // this instance.
        return status == USER_STATUS_ACTIVE && expiredAt != null && !expirationDismissed;
    }

    @Exclude
    public boolean isExpired() {
        // && binds before ||. If expiredAt is set, 59 seconds left truncates to 0 minutes and
        // counts as expired; an unparsable date also yields 0.
        return status == USER_STATUS_IN_EXPIRATION
                || expiredAt != null && getInExpirationMinutesLeft() <= 0;
    }

    @Exclude
    public boolean isDeleted() {
        return status == USER_STATUS_DELETED;
    }

    public void setDismissedExpiration() {
        expirationDismissed = true;
    }

    /**
     * Requires currentLicense to be non-null. The local value is set first. The merge write keeps
     * the document's other fields, and the resulting snapshot reaches onEvent, which refreshes the
     * user.
     */
    public void setHasAgreed() {
        licenceAgreedVersion = currentLicense.version;
        Map<String, Object> data = new HashMap<>();
        data.put(DB_NODE_LICENSE_VERSION_FIELD, currentLicense.version);
        FirebaseFirestore.getInstance().collection(DB_NODE_NAME).document(getUid()).set(data, SetOptions.merge())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
    }

    public void addUserChangeEventListener(final OnUserChangeEventListener listener) {
        mListeners.add(listener);
    }

    public void addUserLogoutEventListener(final OnLogOutListener listener) {
        mLogoutListeners.add(listener);
    }

    public void removeUserLogoutEventListener(final OnLogOutListener listener) {
        mLogoutListeners.remove(listener);
    }

    public void removeUserChangeEventListener(final OnUserChangeEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Updates the in-memory cache only, replacing any drone with the same id; nothing is written
     * to Firestore.
     */
    public void putDrone(Drone drone) {
        mDrones.put(drone.id, drone);
    }

    /**
     * Keying the document by the token makes repeat calls overwrite one document per distinct
     * token. A signed-in user is required for the uid.
     */
    public void onNewGCMToken(String token) {
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        FirebaseFirestore.getInstance().collection(DB_NODE_NAME).document(mAuthUser.getUid())
                .collection(DB_NODE_FCM_TOKEN_NAME).document(token)
                .set(data)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "Refreshed token failed: " + e.getMessage());
                    }
                });
    }

    /**
     * Minutes until deletedAt, truncated toward zero; negative once past. For example, 90.5
     * minutes ahead gives 90. Returns 0 when the date is absent or unparsable.
     */
    public long getInDeletionMinutesLeft() {
        if (deletedAt == null) {
            return 0;
        }
        try {
            return TimeUnit.MINUTES.convert(dateFormat.parse(deletedAt).getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Same computation for expiredAt. isExpired treats any result of 0 or below as expired.
     */
    public long getInExpirationMinutesLeft() {
        if (expiredAt == null) {
            return 0;
        }
        try {
            return TimeUnit.MINUTES.convert(dateFormat.parse(expiredAt).getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Handles user-document snapshots. Errors and missing documents are skipped. Every other
     * snapshot, including ones caused by this client's own setHasAgreed writes, triggers
     * refreshUserFromRemote.
     */
    @Override
    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
        if (error != null) {
            FirebaseCrashlytics.getInstance().recordException(error);
            return;
        }

        if (value == null || !value.exists()) {
            return;
        }

        try {
            licenceAgreedVersion = value.getString(DB_NODE_LICENSE_VERSION_FIELD);

        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        refreshUserFromRemote();
    }

    public void addLicenseChangeEventListener(final OnLicenceChangeEventListener listener) {
        mLicenseListeners.add(listener);
    }

    public void removeLicenseChangeEventListener(final OnLicenceChangeEventListener listener) {
        mLicenseListeners.remove(listener);
    }

    /**
     * Returns the text before the first @, or the whole input when it has no @.
     */
    private String usernameFromEmail(String email) {
        return email.contains("@") ? email.split("@")[0] : email;
    }

    public interface OnUserChangeEventListener {
        void onAuthUserChanged(AuthUser user);
    }

    /**
     * Extends the change listener, so it is registered through addUserChangeEventListener; this is
     * the only way to receive load-failure callbacks.
     */
    public interface OnUserFailedToLoadEventListener extends OnUserChangeEventListener {
        void onAuthUserFailedToLoad();
    }

    public interface OnLicenceChangeEventListener {
        void onLicenseChanged(CurrentLicense license);
    }

    public interface OnLogOutListener {
        void onAuthUserLogedOut();
    }
}
