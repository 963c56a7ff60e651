package com.prinoro.kaidu;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseAuth;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthenticateUserResponse;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import androidkeystore.AndroidKeyStoreProvider;
import googleaccount.GoogleAccountProvider;
import standin.Backend;
import standin.StandIns;

/** Shared set-up: key store, stand-in servers, one backend user, nobody signed in. */
public final class AppFixture {
    public static final String EMAIL = "pilot@example.com";
    public static final String PASSWORD = "Pilot+2024";

    private AppFixture() {
    }

    public static Backend.Account setUp() {
        AndroidKeyStoreProvider.install();
        // Like a device whose system Credential Manager is off: requests go to the provider the
        // app's manifest registers (the Google account stand-in).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        StandIns.start(RuntimeEnvironment.getApplication());
        Backend.reset();
        GoogleAccountProvider.signOut();
        FirebaseAuth.getInstance().signOut();
        ShadowLooper.idleMainLooper();
        return Backend.seedUser(EMAIL, PASSWORD);
    }

    /** Signs in as the login screen does: the backend's custom token, then Firebase. */
    public static void signIn(String email, String password) {
        AtomicReference<String> token = new AtomicReference<>();
        APIClient.getInstance(RuntimeEnvironment.getApplication()).authenticate(email, password,
                new ResponseListener<AuthenticateUserResponse, ErrorResponse>() {
                    @Override public void requestStarted() { }
                    @Override public void onError(VolleyError error) { token.set(""); }
                    @Override public void onError(ErrorResponse e, VolleyError error) { token.set(""); }
                    @Override public void onSuccess(AuthenticateUserResponse response) { token.set(response.getToken()); }
                });
        await(() -> token.get() != null);
        FirebaseAuth.getInstance().signInWithCustomToken(token.get());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds (servers answer on their own threads); gives up
     * after 20 s of real time (the shadowed SystemClock stands still while the looper is paused).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent's class name. */
    public static String awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** The visible texts of a view tree, one a line, buttons in brackets and fields with their hint. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof android.widget.EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(kind).append(": ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
