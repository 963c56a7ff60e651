/*
 * Screen for an expired account that closes itself as soon as the signed-in user is loaded and not
 * expired. On creation it sends users who are not authenticated to AuthorizeActivity. Otherwise it
 * registers for user changes and asks AuthUser to refresh from the remote source, and each change
 * callback checks expiry again. The stop button just closes it, and the logout menu item logs out
 * and returns to authorization.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.network.AuthUser;

public class ExpiredAccountActivity extends ABaseActivity implements View.OnClickListener, AuthUser.OnUserChangeEventListener {

    protected AuthUser mAuthUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthUser = AuthUser.getInstance();
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_expired_account);

        // finish only schedules the close, so the code below still runs: the listener is added and
        // a refresh is requested even when the screen is about to go.
        if (mAuthUser.isLoaded() && !mAuthUser.isExpired()) {
            finish();
        }
        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.refreshUserFromRemote();

        findViewById(R.id.stop).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            FirebaseCrashlytics.getInstance().log(ExpiredAccountActivity.class.toString() + ":action_logout");
            // Logs out before opening the authorization screen, then finishes so that back
            // navigation does not return to the expired-account screen.
            AuthUser.getInstance().logOut(this);
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onAuthUserChanged(AuthUser user) {
        // Closes the screen as soon as an update shows the account is no longer expired; an update
        // that is still expired leaves it open.
        if (!mAuthUser.isExpired()) {
            finish();
        }
    }

}
