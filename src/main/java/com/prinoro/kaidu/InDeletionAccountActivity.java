/*
 * Shows an account that is scheduled for deletion: the user's email, the time left, a button that
 * cancels the deletion and a logout menu item. onCreate sends unauthenticated users to
 * AuthorizeActivity and, if AuthUser data is already loaded, renders from it. It then registers
 * for user changes and asks for a remote refresh, and onAuthUserChanged repeats the same rendering
 * when fresh data arrives. onDestroy unregisters the listener. A successful cancel call marks the
 * user active locally and closes the screen.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

public class InDeletionAccountActivity extends ABaseActivity implements View.OnClickListener, AuthUser.OnUserChangeEventListener {

    protected AuthUser mAuthUser;
    protected TextView mDaysTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthUser = AuthUser.getInstance();
        // Without an authenticated user the screen hands off to sign-in and returns before any
        // layout is set.
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_in_deletion_account);
        mDaysTextView = findViewById(R.id.days);

        // Renders from cached data only when it is loaded; otherwise the screen waits for
        // onAuthUserChanged after the refresh below.
        if (mAuthUser.isLoaded()) {
            if (!mAuthUser.isInDeletion()) {
                // go back if not in deletion anymore
                finish();
            }
            ((TextView) findViewById(R.id.email)).setText(mAuthUser.getEmail(this));
            int minutesLeft = (int) mAuthUser.getInDeletionMinutesLeft();
            // A negative remaining time means the deletion moment has passed, so the user is
            // logged out and the screen closed.
            if (minutesLeft >= 0) {
                setDaysText(minutesLeft);
            } else { // seems to be deleted
                mAuthUser.logOut(this);
                finish();
                return;
            }
        }
        // The listener is registered before the refresh so the refreshed data reaches
        // onAuthUserChanged.
        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.refreshUserFromRemote();

        findViewById(R.id.stop).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAuthUser is null when getInstance returned null in onCreate.
        if (mAuthUser != null) {
            mAuthUser.removeUserChangeEventListener(this);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Logout clears the user and returns to the sign-in screen.
        if (item.getItemId() == R.id.action_logout) {
            FirebaseCrashlytics.getInstance().log(InDeletionAccountActivity.class.toString() + ":" + "action_logout");
            AuthUser.getInstance().logOut(this);
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        // The stop button is the only view wired to this listener, so any click starts the
        // cancellation request.
        APIClient.getInstance().cancelDeletionUser(mAuthUser, new ResponseListener<Void, ErrorResponse>() {
            @Override
            public void requestStarted() {
                FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString() + ":" + "cancel-user-deletion");
                showProgressDialog();
            }

            @Override
            public void onSuccess(Void response) {
                hideProgressDialog();
                // Status is set to active locally instead of waiting for a refresh, then the
                // screen closes.
                mAuthUser.status = AuthUser.USER_STATUS_ACTIVE;
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                // Both error callbacks record the error and hide the dialog, leaving the screen
                // open for another try.
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
            }

            @Override
            public void onError(ErrorResponse errorResponse, VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onAuthUserChanged(AuthUser user) {
        if (!mAuthUser.isInDeletion()) {
            // go back if not in deletion anymore
            finish();
        }
        ((TextView) findViewById(R.id.email)).setText(mAuthUser.getEmail(this));
        int minutesLeft = (int) mAuthUser.getInDeletionMinutesLeft();
        if (minutesLeft >= 0) {
            setDaysText(minutesLeft);
        } else { // seems to be deleted
            mAuthUser.logOut(this);
            finish();
            return;
        }

    }

    protected void setDaysText(int minutesLeft) {

        // Picks the largest unit with integer division. For example, 3000 minutes is more than
        // 1440, giving 2 days, and exactly 1440 falls to the hours branch as 24 hours. Under 60,
        // the raw minutes are shown.
        if (minutesLeft > 24 * 60) {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_days, minutesLeft / (24 * 60), minutesLeft / (24 * 60)));
        } else if (minutesLeft >= 60) {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_hours, minutesLeft / 60, minutesLeft / 60));
        } else {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_minutes, minutesLeft, minutesLeft));

        }
    }
}
