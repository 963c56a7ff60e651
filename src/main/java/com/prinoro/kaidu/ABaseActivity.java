package com.prinoro.kaidu;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.prinoro.kaidu.network.AuthUser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

/**
 * Base of every screen: the encrypted user preferences, one progress dialog, the current locale
 * and opening links outside the app. Subclasses set their own layout.
 */
public abstract class ABaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    /**
     * The user preferences file, encrypted with a key kept in the AndroidKeyStore.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        MasterKey masterKey = new MasterKey.Builder(this)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        return EncryptedSharedPreferences.create(this, AuthUser.PREFERENCES_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Shows the one progress dialog of this screen; showing it again while it shows changes nothing.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * The locale of the configuration in force now, so a language change is seen at once.
     */
    public Locale getCurrentLocale() {
        return ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
    }

    /**
     * Opens the URL held by the string resource in another app (the browser).
     */
    protected void openUrl(@StringRes int urlResId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlResId)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string._generic_fail_message, Toast.LENGTH_LONG).show();
        }
    }
}
