package com.prinoro.kaidu;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import googleaccount.GoogleAccountProvider;
import standin.Backend;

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
        // two zones near the map's default location, to be seen on the main screen
        Backend.seedZone("ctr-1", "Airport CTR", "CTR", "restriction", 0, 500, 47.47, 19.00, 47.47, 19.08, 47.52, 19.08, 47.52, 19.00);
        Backend.seedZone("ndz-1", "Parliament", "P", "prohibition", 0, 300, 47.505, 19.04, 47.505, 19.05, 47.51, 19.05, 47.51, 19.04);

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
        Activity main = show(follow(splash));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ready -> map[0] = ready);
        AppFixture.await(() -> map[0] != null && map[0].getOnMap(Polygon.class).size() >= 2);
        System.out.println("map: " + map[0].getOnMap(Polygon.class).size() + " zones drawn");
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
