/*
 * Signs a user in with email and password, and lets them ask for a password-recovery email. A
 * login tap checks the form, then sends the credentials through the shared API client. The
 * server's token is used for a Firebase custom-token sign-in, and only when that succeeds is the
 * email saved as the stored login name. Encrypted preferences are loaded once in onCreate and used
 * to prefill the email field on the next visit. Google credential results from the base activity
 * are sent to sign-up instead of being handled here.
 */
package com.prinoro.kaidu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.AuthenticateUserResponse;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class LoginActivity extends AAuthActivity implements
        View.OnClickListener {

    private static final String TAG = "LoginActivity";

    /**
     * Encrypted store that holds the last login name; it is set in onCreate, and onAuthSuccess
     * writes to it.
     */
    private SharedPreferences mUserPreferences;
    private EditText mEmailField;
    private EditText mPasswordField;
    private Button mSignInButton;

    /**
     * Email field of the most recently opened recovery dialog; showDialog reassigns it each time,
     * and the dialog's confirm listener reads it.
     */
    private EditText mEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the base class starts with these
        // views already in place.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        // The email from the link is used as the default for the stored login name below
        String argEmail = null;
        Uri data = getIntent().getData();
        if (data != null) {
            argEmail = data.getQueryParameter("email");
        }

        // If the encrypted store cannot be opened, the error is recorded, a generic message is
        // shown and the activity closes; the return stops the code below from using a null store.
        try {
            mUserPreferences = getEncryptedSharedPreferences();
        } catch (GeneralSecurityException | IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(this, R.string._generic_fail_message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String lastSecureLoginData = mUserPreferences.getString(AuthUser.PREF_LOGIN_NAME, argEmail);
        mEmailField = findViewById(R.id.email);
        mPasswordField = findViewById(R.id.password);
        if (lastSecureLoginData != null) {
            mEmailField.setText(lastSecureLoginData);
        }
        mSignInButton = findViewById(R.id.login);

        findViewById(R.id.forgot_password).setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
    }

    @Override
    void signInWithGoogleToken(String token) {
        // A Google token is not used for login here; it is passed to sign-up, and this screen
        // closes.
        startActivity(SignUpActivity.startIntent(this, token));
        finish();
    }

    @Override
    protected void handleSignInFailure(GetCredentialException e) {
        // A user cancelling the credential picker is ignored silently; every other failure goes to
        // the base class's handling.
        if (e instanceof GetCredentialCancellationException) {
            // no-op
        } else {
            super.handleSignInFailure(e);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.login) {
            signIn();
        } else if (viewId == R.id.forgot_password) {
            showDialog();
        }
    }

    /**
     * Checks both fields before returning, so both "Required" errors can show at once; only
     * emptiness is tested, so a non-empty but malformed email still passes.
     */
    protected boolean validateForm() {
        boolean valid = true;

        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailField.setError("Required");
            valid = false;
        } else {
            mEmailField.setError(null);
        }

        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordField.setError("Required");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        return valid;
    }

    protected void signIn() {
        Log.d(TAG, "signIn");
        if (!validateForm()) {
            return;
        }

        authenticate(mEmailField.getText().toString(), mPasswordField.getText().toString());
    }

    protected void authenticate(final String email, final String password) {
        // Two steps: the API checks the credentials and returns a token, then Firebase signs in
        // with that token. The progress dialog is shown when the request starts and is hidden on
        // each failure path here.
        APIClient.getInstance(this).authenticate(email, password, new ResponseListener<AuthenticateUserResponse, ErrorResponse>() {
            @Override
            public void requestStarted() {
                showProgressDialog();
                FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString() + ":" + "authenticate");
            }

            @Override
            public void onSuccess(final AuthenticateUserResponse response) {
                // Only a Firebase sign-in that succeeds leads to onAuthSuccess; if the server
                // accepts the login but this sign-in fails, the generic auth error is shown.
                mAuth
                        .signInWithCustomToken(response.getToken())
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                LoginActivity.this.onAuthSuccess(email, response);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                hideProgressDialog();
                                AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.auth_failed);
                            }
                        });
            }

            @Override
            public void onError(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
                AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.auth_failed);
            }

            @Override
            public void onError(ErrorResponse errorResponse, VolleyError error) {
                hideProgressDialog();
                // Volley raises AuthFailureError for 401/403 replies, which is shown as wrong
                // credentials and not sent to Crashlytics; any other error is recorded.
                if (error instanceof AuthFailureError) {
                    AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.auth_failed_wrong_credentials);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(error);
                    AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.auth_failed);
                }
            }
        });
    }


    protected void onAuthSuccess(String email, AuthenticateUserResponse response) {
        // The email as typed is saved so onCreate can prefill it next time; apply writes in the
        // background without blocking.
        mUserPreferences.edit().putString(AuthUser.PREF_LOGIN_NAME, email).apply();
        onAuthSuccess();
    }

    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View v = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        mEmailEditText = v.findViewById(R.id.email);
        // The confirm button gets a null listener here and its real listener is set after show, so
        // the dialog is not closed on its own when the email is invalid.
        AlertDialog alertDialog = alertDialogBuilder.setView(v)
                .setTitle(R.string.login__password_recovery_title)
                .setPositiveButton(R.string._confirm, null)
                .setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setCancelable(true)
                .create();

        alertDialog.show();

        // getButton gives the button only after show, so this line must stay after
        // alertDialog.show().
        Button confirm = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setOnClickListener(new ForgotPassDialogListener(alertDialog));
    }

    private class ForgotPassDialogListener implements View.OnClickListener {
        private final Dialog dialog;

        public ForgotPassDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            String email = mEmailEditText.getText().toString();
            if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEmailEditText.setError(getString(R.string.login__password_recovery_invalid_email));
                return;
            }

            APIClient.getInstance(LoginActivity.this).recoverPassword(email, new ResponseListener<Void, ErrorResponse>() {

                @Override
                public void requestStarted() {
                    showProgressDialog();
                }

                @Override
                public void onSuccess(Void result) {
                    hideProgressDialog();
                    Toast.makeText(LoginActivity.this, R.string.login__password_recovery_success, Toast.LENGTH_SHORT).show();
                    // The dialog is closed only on success; on either error it stays open so the
                    // user can correct the email and try again.
                    dialog.dismiss();
                }

                @Override
                public void onError(VolleyError error) {
                    hideProgressDialog();
                    if (error.getMessage() != null)
                        Log.e(TAG, error.getMessage());
                    AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.login__password_recovery_failed);
                }

                @Override
                public void onError(ErrorResponse errorResponse, VolleyError error) {
                    hideProgressDialog();
                    // A message from the server is shown as it stands; without one, a generic
                    // recovery-failed string is used.
                    if (errorResponse.message != null) {
                        AlertDialogHelper.error(LoginActivity.this, getTitle(), errorResponse.message);
                    } else {
                        AlertDialogHelper.error(LoginActivity.this, getTitle(), R.string.login__password_recovery_failed);
                    }
                }
            });
        }

    }

    /**
     * Builds an explicit intent for this screen with no extras, so the email field is prefilled
     * only from stored preferences.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }
}
