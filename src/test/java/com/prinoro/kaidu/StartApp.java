package com.prinoro.kaidu;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import googleaccount.GoogleAccountProvider;

/**
 * The start command (README "## Start"), not a test: `mvn -B -q test -Dtest=StartApp` starts the
 * stand-in servers, creates an account in the backend stand-in, starts the app from SplashActivity
 * and prints each screen it reaches. With -Dsignin=true it then signs in with that account on the
 * login screen, and follows the app past the splash screen to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppFixture.setUp();
        GoogleAccountProvider.signIn(AppFixture.EMAIL, "Local Pilot");
        System.out.println("\nAccount in the backend stand-in: " + AppFixture.EMAIL + " / " + AppFixture.PASSWORD);

        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = show(follow(screen));
        if (!Boolean.getBoolean("signin")) {
            System.out.println("(run with -Dsignin=true to sign in with this account)");
            return;
        }
        screen.findViewById(R.id.login).performClick(); // "Sign in" on the landing screen
        LoginActivity login = (LoginActivity) show(follow(screen));
        ((EditText) login.findViewById(R.id.email)).setText(AppFixture.EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(AppFixture.PASSWORD);
        System.out.println("> typed the account's email and password, pressed Sign in");
        login.findViewById(R.id.login).performClick();
        Activity splash = show(follow(login));
        show(follow(splash));
    }

    private static Activity follow(Activity from) {
        String next = AppFixture.awaitStarted(from);
        try {
            return Robolectric.buildActivity(Class.forName(next).asSubclass(Activity.class), new Intent()).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        System.out.println("\n=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        System.out.print(AppFixture.describe(activity.getWindow().getDecorView()));
        return activity;
    }
}
