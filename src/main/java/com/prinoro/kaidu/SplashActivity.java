/*
 * Decides where to go at startup. Without an authenticated AuthUser, it logs out and opens the
 * authorize screen; with one, it waits until the user data is loaded and then opens MainActivity.
 * While resumed it listens to AuthUser for load completion. If loading fails, it swaps the
 * progress view for a retry button that asks AuthUser to refresh from the server.
 */
package com.prinoro.kaidu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.network.AuthUser;

public class SplashActivity extends ABaseActivity implements AuthUser.OnUserFailedToLoadEventListener, View.OnClickListener {

    private AuthUser mAuthUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mAuthUser = AuthUser.getInstance();
        // goToAuth finishes the activity, but onCreate still continues, so the version text and
        // retry listener below are set either way.
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            goToAuth();
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = findViewById(R.id.version);
            version.setText(getResources().getString(R.string._version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        findViewById(R.id.retry).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loaded user goes straight to main; otherwise this activity registers as a listener and
        // moves on when onAuthUserChanged arrives.
        if (mAuthUser != null && mAuthUser.isAuthenticated()) {
            if (mAuthUser.isLoaded()) {
                goToMain();
            } else {
                mAuthUser.addUserChangeEventListener(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAuthUser != null) {
            // Removed on pause so callbacks reach this activity only while it is resumed; onResume
            // adds it again.
            mAuthUser.removeUserChangeEventListener(this);
        }
    }

    @Override
    public void onAuthUserChanged(AuthUser user) {
        goToMain();
    }

    private void goToAuth() {
        final AuthUser authUser = AuthUser.getInstance();
        if (authUser != null) {
            authUser.logOut(this);
        }
        startActivity(AuthorizeActivity.startIntent(this));
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAuthUserFailedToLoad() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.retry){
            // Retry refreshes from the server and shows the progress view again; if the user is no
            // longer authenticated, it goes to the authorize screen instead.
            if (mAuthUser != null && mAuthUser.isAuthenticated()) {
                mAuthUser.refreshUserFromRemote();
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                findViewById(R.id.retry).setVisibility(View.GONE);
            } else {
                goToAuth();
            }
        }
    }
}
