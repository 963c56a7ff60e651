/*
 * Shows the license the authenticated user must agree to, and closes once there is nothing left to
 * agree with. A user who is not authenticated is sent to the authorize screen instead. If the
 * license is not loaded yet, the screen shows a blocking progress dialog and waits for the
 * license-change callback registered in onStart. That callback stores the license, rebuilds the
 * fragment and hides the dialog. Agreeing in the fragment marks the user as agreed and closes the
 * screen.
 */
package com.prinoro.kaidu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prinoro.kaidu.fragments.LicenseFragment;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.network.AuthUser;

public class CheckAccessActivity extends FragmentActivity implements
        AuthUser.OnLicenceChangeEventListener, LicenseFragment.OnAgreeListener {
    private static final String TAG = "CheckAccessActivity";


    protected AuthUser mAuthUser;
    private CurrentLicense mCurrentLicense;
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthUser = AuthUser.getInstance();
        // The early return keeps the code below from touching a missing or signed-out user.
        if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
            startActivity(AuthorizeActivity.startIntent(this));
            finish();
            return;
        }

        setContentView(R.layout.activity_check_access);
        if (!mAuthUser.isLoadedLicense()) {
            showProgressDialog();
        } else {
            if (mAuthUser.hasNothingToAgreeWith()) {
                finish();
            }
            mCurrentLicense = mAuthUser.currentLicense;
            // After recreation the fragment manager restores the existing fragment, so the
            // fragment is only added on a fresh start.
            if (savedInstanceState == null) {
                updateUI();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuthUser.addLicenseChangeEventListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAuthUser.removeLicenseChangeEventListener(this);
    }

    private void updateUI() {

        if (mAuthUser.hasNothingToAgreeWith()) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        Fragment licenseFragment = new LicenseFragment();

        // Without a license the fragment is still shown, but it gets no URL argument and a generic
        // failure toast appears first.
        if (mCurrentLicense != null) {
            bundle.putString("licence_URL", mCurrentLicense.url);

        } else {
            Toast.makeText(this, R.string._generic_fail_message, Toast.LENGTH_LONG).show();
        }
        licenseFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, licenseFragment).commit();
    }

    public static Intent startIntent(Context context) {
        return new Intent(context, CheckAccessActivity.class);
    }

    @Override
    public void onLicenseChanged(CurrentLicense currentLicense) {
        if (mAuthUser.hasNothingToAgreeWith()) {
            finish();
        }
        mCurrentLicense = currentLicense;
        updateUI();
        hideProgressDialog();
    }

    @Override
    public void onAgreePushed() {
        mAuthUser.setHasAgreed();
        finish();
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // Neither the back key nor a touch outside dismisses the dialog, so it stays until
            // hideProgressDialog runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog when the activity leaves view, so it is not left showing over a
        // stopped screen.
        hideProgressDialog();
    }
}
