/*
 * Tests the change-password screen for a signed-in user. Each case fills the three fields, presses
 * change and reads either the error on one field or the backend account's password. submit returns
 * the error of the field it is given, so each case checks where a message lands as well as what it
 * says.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.prinoro.kaidu.network.AuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** The staged checks of the change-password form, then the backend's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Backend record of the user; its password shows whether a change reached the backend.
     */
    private Backend.Account account;
    private ChangePasswordActivity screen;

    @Before
    public void setUp() {
        account = AppFixture.setUp();
        AppFixture.signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        AppFixture.await(() -> AuthUser.getInstance().isLoaded());
        screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /** Fills the form, submits it and returns the error shown on the named field. */
    private String submit(String old, String new1, String new2, int errorField) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password_1)).setText(new1);
        ((EditText) screen.findViewById(R.id.new_password_2)).setText(new2);
        screen.findViewById(R.id.change_password).performClick();
        // getError is null when the field shows no error, and submit passes that on as null.
        CharSequence error = ((EditText) screen.findViewById(errorField)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void eachCheckRefusesInTurn() {
        // Each case fixes the previous fault and leaves the next check to fail: empty old
        // password, empty new one, new equal to old, two copies that differ, then a new password
        // that differs from an accepted one only by its lower-case first letter.
        assertEquals(screen.getString(R.string.change_password__error_old_password_incorrect),
                submit("", "Newpass+1", "Newpass+1", R.id.old_password));
        assertEquals(screen.getString(R.string._required),
                submit(AppFixture.PASSWORD, "", "", R.id.new_password_1));
        assertEquals(screen.getString(R.string.change_password__error_new_password_is_the_same),
                submit(AppFixture.PASSWORD, AppFixture.PASSWORD, AppFixture.PASSWORD, R.id.new_password_1));
        assertEquals(screen.getString(R.string.change_password__error_new_password_match),
                submit(AppFixture.PASSWORD, "Newpass+1", "Newpass+2", R.id.new_password_2));
        assertEquals(screen.getString(R.string.change_password__error_new_password_is_invalid),
                submit(AppFixture.PASSWORD, "newpass+1", "newpass+1", R.id.new_password_1));
        // No case reached the backend, so the password is unchanged and the screen stays open.
        assertEquals(AppFixture.PASSWORD, account.password);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backendRefusalKeepsThePasswordAndAcceptanceChangesIt() {
        // A wrong old password passes the local checks; the backend refuses it and the screen
        // reports this in a dialog.
        submit("Wrong+pass1", "Newpass+1", "Newpass+1", R.id.new_password_1);
        AppFixture.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals(AppFixture.PASSWORD, account.password);
        assertFalse(screen.isFinishing());

        // With the right old password the screen finishes, and the backend then holds the new
        // password.
        submit(AppFixture.PASSWORD, "Newpass+1", "Newpass+1", R.id.new_password_1);
        AppFixture.await(screen::isFinishing);
        assertEquals("Newpass+1", account.password);
    }
}
