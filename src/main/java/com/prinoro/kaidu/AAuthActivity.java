package com.prinoro.kaidu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;

/**
 * Base of the sign-in screens. Subclasses set their layout before super.onCreate; a view with id
 * google_sign_in in it starts Google sign-in through Credential Manager, whose ID token goes to
 * signInWithGoogleToken, and whose failure goes to handleSignInFailure.
 */
public abstract class AAuthActivity extends ABaseActivity {

    /** A Google ID token, as asked of Credential Manager and answered by the Google account. */
    static final String GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String GOOGLE_SERVER_CLIENT_ID = "server_client_id";
    static final String GOOGLE_ID_TOKEN = "id_token";

    protected FirebaseAuth mAuth;
    private CredentialManager mCredentialManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        mCredentialManager = CredentialManager.create(this);
        setupGoogleAuthentication(getIntent());
    }

    /**
     * Wires the Google sign-in button of the layout; it is hidden when the intent already carries
     * a Google token.
     */
    void setupGoogleAuthentication(Intent intent) {
        View button = findViewById(R.id.google_sign_in);
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> requestGoogleIdToken());
        button.setVisibility(TextUtils.isEmpty(intent.getStringExtra("token")) ? View.VISIBLE : View.GONE);
    }

    /** Asks Credential Manager for a Google ID token for this app's server client id. */
    protected void requestGoogleIdToken() {
        Bundle requestData = new Bundle();
        requestData.putString(GOOGLE_SERVER_CLIENT_ID, getString(R.string.default_web_client_id));
        GetCredentialRequest request = new GetCredentialRequest(Collections.singletonList(
                new GetCustomCredentialOption(GOOGLE_ID_TOKEN_CREDENTIAL, requestData, requestData, false)));
        mCredentialManager.getCredentialAsync(this, request, null, ContextCompat.getMainExecutor(this),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        Credential credential = response.getCredential();
                        String token = GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())
                                ? credential.getData().getString(GOOGLE_ID_TOKEN) : null;
                        if (TextUtils.isEmpty(token)) {
                            handleSignInFailure(new GetCredentialUnknownException("no Google ID token"));
                        } else {
                            signInWithGoogleToken(token);
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        handleSignInFailure(e);
                    }
                });
    }

    /** Receives the ID token of the Google account the user picked. */
    abstract void signInWithGoogleToken(String token);

    protected void handleSignInFailure(GetCredentialException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        Toast.makeText(this, R.string.auth_google_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Signed in: the splash screen takes over, waits for the user to load and opens the main
     * screen.
     */
    protected void onAuthSuccess() {
        hideProgressDialog();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
