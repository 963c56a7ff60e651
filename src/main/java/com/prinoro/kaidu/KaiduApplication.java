package com.prinoro.kaidu;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Sets up Firebase before any screen runs: AuthUser, APIClient.getInstance() and Remote Config
 * take the application context from the default FirebaseApp.
 */
public class KaiduApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
