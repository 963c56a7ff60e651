package com.prinoro.kaidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.GsonRequest;

/**
 * Base of the screens of a signed-in user. It holds the user, and while the screen is in front it
 * sends the user to the screen that the account's state asks for (sign-in, deletion, expiry,
 * licence) and hands flight updates pushed to the app to onFlightUpdateReceive.
 */
public abstract class ABaseAuthActivity extends ABaseActivity implements AuthUser.OnUserChangeEventListener,
        AuthUser.OnLogOutListener, AuthUser.OnLicenceChangeEventListener {

    /** Sent by KaiduFirebaseMessagingService with the extras "type", "zoneId" and "zoneMessage". */
    public static final String ACTION_UPDATE_CURRENT_FLIGHT = "com.prinoro.kaidu.event.BROADCAST_UPDATE_CURRENT_FLIGHT";

    protected AuthUser mAuthUser;
    /** One account-state screen per time in front, however many events ask for it. */
    private boolean mRouted;

    private final BroadcastReceiver mFlightUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZoneMessage message = null;
            String json = intent.getStringExtra("zoneMessage");
            if (json != null) {
                try {
                    message = GsonRequest.GSON.fromJson(json, ZoneMessage.class);
                } catch (JsonParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            onFlightUpdateReceive(intent.getStringExtra("type"), intent.getStringExtra("zoneId"), message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthUser = AuthUser.getInstance();
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRouted = false;
        if (mAuthUser == null) {
            return;
        }
        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.addUserLogoutEventListener(this);
        mAuthUser.addLicenseChangeEventListener(this);
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_CURRENT_FLIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mFlightUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mFlightUpdateReceiver, filter);
        }
        checkUserAccess();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAuthUser == null) {
            return;
        }
        mAuthUser.removeUserChangeEventListener(this);
        mAuthUser.removeUserLogoutEventListener(this);
        mAuthUser.removeLicenseChangeEventListener(this);
        unregisterReceiver(mFlightUpdateReceiver);
    }

    /**
     * Sends the user where the account's state asks: signed out to sign-in, deleted out, in
     * deletion, expired (checked before in expiration, which an expired date also satisfies), in
     * expiration, or a licence not yet agreed.
     */
    protected void checkUserAccess() {
        if (mRouted) {
            return;
        }
        Class<?> target = null;
        if (!mAuthUser.isAuthenticated()) {
            target = AuthorizeActivity.class;
        } else if (mAuthUser.isDeleted()) {
            mRouted = true;
            mAuthUser.logOut(this);
            return;
        } else if (mAuthUser.isInDeletion()) {
            target = InDeletionAccountActivity.class;
        } else if (mAuthUser.isExpired()) {
            target = ExpiredAccountActivity.class;
        } else if (mAuthUser.isInExpiration()) {
            target = InExpirationAccountActivity.class;
        } else if (mAuthUser.isLoadedLicense() && !mAuthUser.hasNothingToAgreeWith()) {
            target = CheckAccessActivity.class;
        }
        if (target != null) {
            mRouted = true;
            startActivity(new Intent(this, target));
            if (target == AuthorizeActivity.class) {
                finish();
            }
        }
    }

    @Override
    public void onAuthUserChanged(AuthUser user) {
        checkUserAccess();
    }

    @Override
    public void onLicenseChanged(CurrentLicense license) {
        checkUserAccess();
    }

    /** Signed out (here or elsewhere): back to the signed-out landing, nothing of this task kept. */
    @Override
    public void onAuthUserLogedOut() {
        Intent intent = AuthorizeActivity.startIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A flight update pushed to the app while this screen is in front: the update's type, its
     * zone and its message, each possibly null.
     */
    protected void onFlightUpdateReceive(String action, String zoneId, ZoneMessage message) {
    }
}
