package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;

/** Profile rows, the licence-id and FAI dialogs, password change, account deletion and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private Backend.Account account;

    @Before
    public void setUp() {
        account = AppFixture.setUp();
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // Each test's activity is built only after AuthUser reports loaded, so the rows are filled
        // from a complete user.
        AppFixture.await(() -> AuthUser.getInstance().isLoaded());
    }

    private ProfileActivity profile() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Runs work posted during setup before the test touches the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView.ViewHolder row(ProfileActivity profile, int position) {
        return row(profile, R.id.main_menu, position);
    }

    private static RecyclerView.ViewHolder row(ProfileActivity profile, int listId, int position) {
        RecyclerView list = profile.findViewById(listId);
        // Robolectric does not lay the list out by itself, and findViewHolderForAdapterPosition
        // returns null for rows that were never laid out; the fixed 1000x2000 bounds leave room
        // for the rows the tests click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Opens the row's dialog, types the value and confirms; returns the dialog's field. */
    private static EditText submit(ProfileActivity profile, int position, int fieldId, String value) {
        row(profile, position).itemView.performClick();
        // The click opens the dialog synchronously, so the latest dialog is the one for this row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(fieldId);
        field.setText(value);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog stays open after a refused value, so callers can check the error, retype into
        // this field and press the positive button again.
        return field;
    }

    private static String info(ProfileActivity profile, int position) {
        return ((TextView) row(profile, position).itemView.findViewById(R.id.row_info)).getText().toString();
    }

    @Test
    public void linkRowOpensOutsideTheApp() {
        ProfileActivity profile = profile();
        // Position 1 of the secondary menu is the FAQ row, which must leave the app through an
        // ACTION_VIEW intent for the configured URL.
        row(profile, R.id.secondary_menu, 1).itemView.performClick(); // FAQ
        Intent faq = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(profile.getString(R.string.faq_url), faq.getDataString());
    }

    @Test
    public void licenceIdTooLongIsRefusedThenSaved() {
        ProfileActivity profile = profile();
        // Main-menu position 2 is the licence id; 21 characters are refused.
        EditText field = submit(profile, 2, R.id.license_id, "123456789012345678901");
        assertNotNull(field.getError());
        // The refused value never reaches the backend, so licenseId stays null.
        assertNull(account.licenseId);

        // The surrounding space and newline are trimmed: both the backend and the row end up with
        // "HU-PILOT-42".
        field.setText(" HU-PILOT-42\n");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.await(() -> "HU-PILOT-42".equals(account.licenseId));
        // Saving is asynchronous, so both the backend and the row text are polled rather than
        // asserted at once.
        AppFixture.await(() -> "HU-PILOT-42".equals(info(profile, 2)));
    }

    @Test
    public void faiTooShortIsRefusedThenSaved() {
        ProfileActivity profile = profile();
        // Main-menu position 3 is the FAI number; the three digits "123" are refused and "12345"
        // is accepted.
        EditText field = submit(profile, 3, R.id.fai, "123");
        assertNotNull(field.getError());
        // The FAI number is stored in the account's meta map under "faiNumber", not as its own
        // field.
        assertNull(account.meta.get("faiNumber"));

        field.setText("12345");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.await(() -> "12345".equals(account.meta.get("faiNumber")));
        AppFixture.await(() -> "12345".equals(info(profile, 3)));
    }

    @Test
    public void deleteAccountSchedulesDeletionAndShowsInDeletionScreen() {
        ProfileActivity profile = profile();
        // Secondary-menu position 0 only starts DeleteAccountActivity; nothing is deleted yet.
        row(profile, R.id.secondary_menu, 0).itemView.performClick();
        assertEquals(DeleteAccountActivity.class.getName(),
                Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Robolectric records started activities without creating them, so the deletion screen is
        // built by hand.
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        assertEquals(AppFixture.EMAIL, ((TextView) delete.findViewById(R.id.email)).getText().toString());
        delete.findViewById(R.id.delete).performClick();
        AppFixture.await(delete::isFinishing);
        // Deleting only marks the account as in deletion; the account record remains.
        assertEquals(AuthUser.USER_STATUS_IN_DELETION, account.status);

        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A fresh profile screen for an account in deletion redirects to
        // InDeletionAccountActivity.
        assertEquals(InDeletionAccountActivity.class.getName(), AppFixture.awaitStarted(again));
    }

    @Test
    public void logoutSignsOutAndLeadsToSignedOutScreen() {
        ProfileActivity profile = profile();
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_logout);
        // Logout is handled through posted work, so the looper is idled before checking the auth
        // state.
        ShadowLooper.idleMainLooper();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(AuthorizeActivity.class.getName(), AppFixture.awaitStarted(profile));
        assertTrue(profile.isFinishing());
    }
}
