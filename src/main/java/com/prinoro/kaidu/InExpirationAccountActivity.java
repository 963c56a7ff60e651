/*
 * Shows the time left before an account expires and lets the user dismiss the warning through
 * either the stop button or the close menu item. Both paths call setDismissedExpiration and
 * finish. As on the deletion screen, onCreate redirects unauthenticated users, renders from loaded
 * data, registers for user changes and requests a remote refresh, after which onAuthUserChanged
 * updates the text.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prinoro.kaidu.network.AuthUser;

public class InExpirationAccountActivity extends ABaseActivity implements View.OnClickListener, AuthUser.OnUserChangeEventListener {

    protected AuthUser mAuthUser;
    protected TextView mDaysTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthUser = AuthUser.getInstance();
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_in_expiration_account);
        mDaysTextView = findViewById(R.id.days);

        // Renders from cached data only when it is loaded; otherwise the text waits for
        // onAuthUserChanged.
        if (mAuthUser.isLoaded()) {
            if (!mAuthUser.isInExpiration()) {
                // go back if not in expiration anymore
                finish();
            }
            int minutesLeft = (int) mAuthUser.getInExpirationMinutesLeft();

            setDaysText(minutesLeft);
        }
        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.refreshUserFromRemote();

        findViewById(R.id.stop).setOnClickListener(this);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_close) {
            // Same effect as the stop button: the dismissal is recorded before the screen closes.
            mAuthUser.setDismissedExpiration();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        mAuthUser.setDismissedExpiration();
        finish();
    }

    @Override
    public void onAuthUserChanged(AuthUser user) {
        if (!mAuthUser.isInExpiration()) {
            // go back if not in expiration anymore
            finish();
        }
        int minutesLeft = (int) mAuthUser.getInExpirationMinutesLeft();

        // A negative remaining time closes the screen; unlike the deletion screen, the user is not
        // logged out.
        if (minutesLeft >= 0) {
            setDaysText(minutesLeft);
        } else {
            finish();
            return;
        }

    }

    protected void setDaysText(int minutesLeft) {

        // Reuses the deletion plural strings with the same thresholds; for example, 90 minutes
        // gives 90 / 60 = 1 hour.
        if (minutesLeft > 24 * 60) {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_days, minutesLeft / (24 * 60), minutesLeft / (24 * 60)));
        } else if (minutesLeft >= 60) {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_hours, minutesLeft / 60, minutesLeft / 60));
        } else {
            mDaysTextView.setText(getResources().getQuantityString(R.plurals.in_deletion_minutes, minutesLeft, minutesLeft));

        }
    }
}
