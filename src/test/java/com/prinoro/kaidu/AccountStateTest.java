/*
 * Checks that a signed-in screen, once the user has loaded, starts the screen the account's state
 * asks for: in deletion, expired, in expiration, or a licence to agree to. Each test edits the
 * backend account before signing in, builds a host screen with signedInScreen and reads the intent
 * it started with AppFixture.awaitStarted. Robolectric only records started intents, so each test
 * builds the target screen itself with open and presses its button. Remote config server values
 * are cleared before each test, so a licence put in one test does not reach the next.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.Backend;

/** A signed-in screen sends the user to the screen the account's state asks for; its button acts. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    /** The smallest signed-in screen. */
    public static class Host extends ABaseAuthActivity {
    }

    /**
     * The backend's record of the user; tests set its state before signing in and read it
     * afterwards to see what a button did.
     */
    private Backend.Account account;

    @Before
    public void setUp() {
        account = AppFixture.setUp();
        FirebaseRemoteConfig.SERVER_VALUES.clear();
    }

    /**
     * Formats the instant the given number of minutes from now as a UTC ISO 8601 timestamp with
     * milliseconds; a negative count gives a past time, so inMinutes(-60) is an hour ago.
     */
    private static String inMinutes(long minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)));
    }

    /** Signs in, waits for the user to load, resumes a signed-in screen and returns where it went. */
    private ActivityController<Host> signedInScreen() {
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        AuthUser user = AuthUser.getInstance();
        AppFixture.await(user::isLoaded);
        // setup runs the host through create, start and resume with the user already loaded.
        return Robolectric.buildActivity(Host.class).setup();
    }

    private <T extends ABaseActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Waits for the loaded user again, so the views read below have been filled from it.
        AppFixture.await(() -> AuthUser.getInstance().isLoaded());
        return activity;
    }

    @Test
    public void inDeletionShowsTimeLeftAndStopCancelsIt() {
        account.status = AuthUser.USER_STATUS_IN_DELETION;
        // Three days and one hour ahead; the extra hour keeps the label at "3 days left" while the
        // test runs.
        account.deletedAt = inMinutes(3 * 24 * 60 + 60);
        ActivityController<Host> host = signedInScreen();
        assertEquals(InDeletionAccountActivity.class.getName(), AppFixture.awaitStarted(host.get()));

        InDeletionAccountActivity screen = open(InDeletionAccountActivity.class);
        assertEquals("3 days left", ((TextView) screen.findViewById(R.id.days)).getText().toString());
        screen.findViewById(R.id.stop).performClick();
        // Finishing is awaited rather than asserted because the press goes through the backend;
        // after that the account must be active again.
        AppFixture.await(screen::isFinishing);
        assertEquals(AuthUser.USER_STATUS_ACTIVE, account.status);
    }

    @Test
    public void inDeletionScreenHearsNoChangeOnceDestroyed() {
        account.status = AuthUser.USER_STATUS_IN_DELETION;
        account.deletedAt = inMinutes(3 * 24 * 60 + 60);
        signedInScreen();
        ActivityController<InDeletionAccountActivity> screen = Robolectric.buildActivity(InDeletionAccountActivity.class).setup();
        // Destroyed before the user changes, so a change must no longer reach this screen.
        screen.pause().stop().destroy();

        // Two hours and five minutes ahead would change the label if the destroyed screen still
        // listened.
        account.deletedAt = inMinutes(2 * 60 + 5);
        boolean[] told = new boolean[1];
        // Only marks that the refreshed user was broadcast, which tells the test when the label
        // check below is meaningful.
        AuthUser.getInstance().addUserChangeEventListener(user -> told[0] = true);
        AuthUser.getInstance().refreshUserFromRemote();
        AppFixture.await(() -> told[0]);
        assertEquals("3 days left", ((TextView) screen.get().findViewById(R.id.days)).getText().toString());
    }

    @Test
    public void expiredStaysInForce() {
        // One hour in the past makes the account expired.
        account.expiredAt = inMinutes(-60);
        ActivityController<Host> host = signedInScreen();
        assertEquals(ExpiredAccountActivity.class.getName(), AppFixture.awaitStarted(host.get()));

        ExpiredAccountActivity screen = open(ExpiredAccountActivity.class);
        screen.findViewById(R.id.stop).performClick();
        assertTrue(screen.isFinishing());
        // Pausing and resuming runs the host's check again, and an expired account must get its
        // screen once more.
        host.pause().resume();
        assertEquals(ExpiredAccountActivity.class.getName(), AppFixture.awaitStarted(host.get()));
    }

    @Test
    public void inExpirationShownUntilDismissed() {
        // Two hours and five minutes ahead reads as "2 hours left"; the five minutes keep it above
        // two hours during the test.
        account.expiredAt = inMinutes(2 * 60 + 5);
        ActivityController<Host> host = signedInScreen();
        assertEquals(InExpirationAccountActivity.class.getName(), AppFixture.awaitStarted(host.get()));

        InExpirationAccountActivity screen = open(InExpirationAccountActivity.class);
        assertEquals("2 hours left", ((TextView) screen.findViewById(R.id.days)).getText().toString());
        screen.findViewById(R.id.stop).performClick();
        assertTrue(screen.isFinishing());
        // After dismissal, resuming may start some other screen or none, but never the expiration
        // screen again.
        host.pause().resume();
        android.content.Intent next = Shadows.shadowOf(host.get()).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(InExpirationAccountActivity.class.getName()));
    }

    @Test
    public void newLicenceMustBeAgreedTo() {
        // Remote config offers licence version 7, with a local URL for its text.
        FirebaseRemoteConfig.SERVER_VALUES.put(CurrentLicense.VERSION_FIELD, "7");
        FirebaseRemoteConfig.SERVER_VALUES.put(CurrentLicense.URL_FIELD, "http://127.0.0.1:18080/licence");
        ActivityController<Host> host = signedInScreen();
        AppFixture.await(() -> AuthUser.getInstance().isLoadedLicense());
        // Pausing and resuming after the licence has loaded lets the host check again with the
        // licence present.
        host.pause().resume();
        assertEquals(CheckAccessActivity.class.getName(), AppFixture.awaitStarted(host.get()));

        CheckAccessActivity screen = Robolectric.buildActivity(CheckAccessActivity.class).setup().get();
        AppFixture.await(() -> screen.findViewById(R.id.agree_button) != null);
        screen.findViewById(R.id.agree_button).performClick();
        assertTrue(screen.isFinishing());
        String uid = AuthUser.getInstance().getUid();
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        // The agreed version is read back from the user's document in the droneUser collection.
        FirebaseFirestore.getInstance().collection("droneUser").document(uid).get().addOnSuccessListener(d -> doc[0] = d);
        AppFixture.await(() -> doc[0] != null);
        assertEquals("7", doc[0].getString(AuthUser.DB_NODE_LICENSE_VERSION_FIELD));
    }
}
