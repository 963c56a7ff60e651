/*
 * Shows the signed-in user's email and, when the delete button is pressed, asks the server to
 * delete the account. A progress dialog covers the request. On success the user's status is set to
 * in-deletion and the screen closes. Either failure path only logs to Crashlytics and hides the
 * dialog, leaving the screen open with no message. The email label is refreshed whenever the base
 * class reports a changed user.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

/**
 * This page should guide the user to delete their account
 */

public class DeleteAccountActivity extends ABaseAuthActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        findViewById(R.id.delete).setOnClickListener(this);
        ((TextView) findViewById(R.id.email)).setText(mAuthUser.getEmail(this));
    }

    @Override
    public void onClick(View v) {

        // The request goes out directly from the click, and the progress dialog appears when the
        // listener's requestStarted runs.
        APIClient.getInstance().deleteUser(mAuthUser, new ResponseListener<Void, ErrorResponse>() {
            @Override
            public void requestStarted() {
                FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString().concat(":delete-user"));
                showProgressDialog();
            }

            @Override
            public void onSuccess(Void response) {
                hideProgressDialog();
                // Marks the shared user as in deletion before the screen closes.
                mAuthUser.status = AuthUser.USER_STATUS_IN_DELETION;
                finish();
            }


            @Override
            public void onError(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
            }

            @Override
            public void onError(ErrorResponse serverErrorResponse, VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
            }
        });


    }

    public void onAuthUserChanged(AuthUser authUser) {
        // The base handler runs first, then the label is reread from mAuthUser.
        super.onAuthUserChanged(authUser);
        ((TextView) findViewById(R.id.email)).setText(mAuthUser.getEmail(this));
    }
}
