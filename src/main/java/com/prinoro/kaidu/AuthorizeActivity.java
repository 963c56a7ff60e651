package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Signed-out landing: sign in with a password, sign up, or sign in with Google (whose token opens
 * the sign-up page, as on the login screen).
 */
public class AuthorizeActivity extends AAuthActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_authorize);
        super.onCreate(savedInstanceState);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            startActivity(LoginActivity.startIntent(this));
        } else if (v.getId() == R.id.sign_up) {
            startActivity(SignUpActivity.startIntent(this));
        }
    }

    @Override
    void signInWithGoogleToken(String token) {
        startActivity(SignUpActivity.startIntent(this, token));
    }

    public static Intent startIntent(Context context) {
        return new Intent(context, AuthorizeActivity.class);
    }
}
