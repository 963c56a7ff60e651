/*
 * Checks the login screen's paths: required fields, wrong and right credentials, password
 * recovery, Google sign-in, the app-scheme login link, and a full sign-up through the web form.
 * setUp seeds the account through AppFixture and builds a fresh LoginActivity. signIn fills both
 * fields and clicks login, and awaitErrorDialog waits for an alert other than the progress dialog
 * and returns its message. The sign-up test plays the web page's part itself over
 * HttpURLConnection, feeds the redirect back into the web view client, and follows the started
 * intent into a new LoginActivity. A successful sign-in shows up as SplashActivity being started.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.prinoro.kaidu.network.AuthUser;

import googleaccount.GoogleAccountProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The sign-up test replaces this with the LoginActivity that SignUpActivity starts.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppFixture.setUp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    private String awaitErrorDialog() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise the wait could
        // end on the progress spinner rather than the error.
        AppFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void emptyFieldsAreRequired() {
        signIn("", "");
        // Empty fields are caught locally, each with the error "Required", and no user ends up
        // signed in.
        assertEquals("Required", ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals("Required", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordIsRefused() {
        signIn(AppFixture.EMAIL, "wrong");
        // The wrong-credentials message must appear in the error dialog, and no current user may
        // remain.
        assertEquals(login.getString(R.string.auth_failed_wrong_credentials), awaitErrorDialog());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void rightPasswordSignsInKeepsLoginAndGoesThroughSplash() throws Exception {
        signIn(AppFixture.EMAIL, AppFixture.PASSWORD);
        // awaitStarted returns the class name of the activity that login starts. A good login goes
        // to SplashActivity, stores the email in the encrypted preferences under PREF_LOGIN_NAME,
        // and finishes.
        assertEquals(SplashActivity.class.getName(), AppFixture.awaitStarted(login));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(AppFixture.EMAIL, login.getEncryptedSharedPreferences().getString(AuthUser.PREF_LOGIN_NAME, null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordRecoveryChecksTheAddressThenSends() {
        login.findViewById(R.id.forgot_password).performClick();
        // The recovery dialog is taken as the latest dialog shown; its email field is checked when
        // the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        email.setText("not-an-address");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A malformed address gets the invalid-email error, and the dialog stays open rather than
        // closing on the button press.
        assertEquals(login.getString(R.string.login__password_recovery_invalid_email), email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText(AppFixture.EMAIL);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With a valid address the dialog closes; idling the looper lets the success toast be
        // posted before it is read.
        AppFixture.await(() -> !dialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.login__password_recovery_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInIsRefusedWithoutAnAccountThenOpensSignUpWithItsToken() {
        // With no Google account signed in on the provider, the click ends in the
        // auth_google_failed toast.
        login.findViewById(R.id.google_sign_in).performClick();
        AppFixture.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.auth_google_failed), ShadowToast.getTextOfLatestToast());

        // Once the provider has a signed-in Google account, the same click starts another
        // activity, whose intent is used to build SignUpActivity.
        GoogleAccountProvider.signIn(AppFixture.EMAIL, "Pilot");
        login.findViewById(R.id.google_sign_in).performClick();
        Intent[] next = new Intent[1];
        // The intent is saved inside the polling lambda because getNextStartedActivity removes the
        // intent it returns from the queue.
        AppFixture.await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        String url = Shadows.shadowOf((WebView) signUp.findViewById(R.id.webview)).getLastLoadedUrl();
        // The sign-up web view must load a page under signup_url that carries a token query
        // parameter, and login must finish.
        assertTrue(url, url.startsWith(login.getString(R.string.signup_url)) && url.contains("token="));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginLinkOpensLoginWithItsEmail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(login.getString(R.string.app_scheme) + "://login?email=new@example.com"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoginActivity.class.getName(), login.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity fromLink = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        assertEquals("new@example.com", ((EditText) fromLink.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void signUpWithGoogleCreatesTheAccountThatThenSignsIn() throws Exception {
        // A Google account for a new user is signed in on the provider before SignUpActivity is
        // started.
        GoogleAccountProvider.signIn("new@example.com", "New Pilot");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        WebView web = signUp.findViewById(R.id.webview);
        signUp.findViewById(R.id.google_sign_in).performClick();
        // The Google button makes the web view load the sign-up form URL; the wait ends as soon as
        // a URL has been loaded.
        AppFixture.await(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);

        // The web view's part: the page's form, then its POST.
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The first request, a GET, must return a page that contains the Google account's email.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("new@example.com"));
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so the 303 status and its Location header can be read
        // directly.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The form body reuses the URL-encoded token from the loaded URL; Flyer%2B2025 is the
            // form encoding of the password Flyer+2025 that signs in below.
            out.write(("token=" + URLEncoder.encode(Uri.parse(url).getQueryParameter("token"), StandardCharsets.UTF_8)
                    + "&password=Flyer%2B2025&firstName=New&lastName=Pilot").getBytes(StandardCharsets.UTF_8));
        }
        // The accepted form answers 303 with a Location pointing onward.
        assertEquals(303, post.getResponseCode());
        Uri link = Uri.parse(post.getHeaderField("Location"));
        // The Location target goes to the web view client as a main-frame GET redirect without a
        // gesture, which makes the sign-up screen start the next activity.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return link; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });

        // The activity started by sign-up becomes the new login screen, and its email field must
        // already hold the new account's address.
        login = Robolectric.buildActivity(LoginActivity.class, Shadows.shadowOf(signUp).getNextStartedActivity()).setup().get();
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.email)).getText().toString());
        // The password chosen on the form must now sign in and lead to SplashActivity.
        signIn("new@example.com", "Flyer+2025");
        assertEquals(SplashActivity.class.getName(), AppFixture.awaitStarted(login));
    }
}
