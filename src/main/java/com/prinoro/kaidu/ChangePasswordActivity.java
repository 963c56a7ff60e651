/*
 * Provides a screen where a signed-in user changes their password by typing the old password once
 * and the new one twice. Pressing the change button runs validateForm, which checks the fields in
 * stages and stops at the first stage that fails. Only then does it send the old and new values
 * through the shared API client for the inherited authenticated user. On success the listener
 * copies the returned user into that user and closes the screen; on failure it shows an error
 * dialog. isValidPassword holds the character and strength rules for a new password.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends ABaseAuthActivity {
    private static String TAG = "MainActivity";
    /**
     * These field references are bound once in onCreate and then read on every click and every
     * validation pass.
     */
    EditText mOldPasswordText;
    EditText mNewPasswordText;
    EditText mNewPasswordRepeatText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mOldPasswordText = findViewById(R.id.old_password);
        mNewPasswordText = findViewById(R.id.new_password_1);
        mNewPasswordRepeatText = findViewById(R.id.new_password_2);
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes, and by this point validateForm has
                // already put messages on the fields that failed.
                if (!validateForm()) {
                    return;
                }
                APIClient.getInstance(ChangePasswordActivity.this).updateUserPassword(
                        mAuthUser,
                        mOldPasswordText.getText().toString(),
                        mNewPasswordText.getText().toString(),
                        new ResponseListener<User, ErrorResponse>() {
                            @Override
                            public void requestStarted() {
                                FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString().concat(":updateUserPassword"));
                            }

                            @Override
                            public void onSuccess(User response) {
                                // Merges the server's user into the shared authenticated user
                                // before finish() closes this screen.
                                mAuthUser.update(response);
                                Toast.makeText(ChangePasswordActivity.this, R.string.change_password__successfully_changed, Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                FirebaseCrashlytics.getInstance().recordException(error);
                                // A transport-level failure carries no server message, so a fixed
                                // string is shown; the overload below shows the server's own
                                // message instead.
                                AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), R.string.change_password__failed);
                            }

                            @Override
                            public void onError(ErrorResponse serverErrorResponse, VolleyError error) {
                                FirebaseCrashlytics.getInstance().recordException(error);
                                AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), serverErrorResponse.message);
                            }
                        }
                );
            }
        });
    }

    /**
     * Returns true only when all three stages pass. First, all fields must be non-empty and the
     * old and new passwords must differ. Second, the two new entries must match. Third, the new
     * password must satisfy isValidPassword. Each stage returns early on failure, so a later
     * message never covers an earlier one.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (TextUtils.isEmpty(mOldPasswordText.getText().toString())) {
            mOldPasswordText.setError(getResources().getString(R.string.change_password__error_old_password_incorrect));
            valid = false;
        } else {
            mOldPasswordText.setError(null);
        }
        if (TextUtils.isEmpty(mNewPasswordText.getText().toString())) {
            mNewPasswordText.setError(getResources().getString(R.string._required));
            valid = false;
        } else {
            mNewPasswordText.setError(null);
        }
        if (TextUtils.isEmpty(mNewPasswordRepeatText.getText().toString())) {
            mNewPasswordRepeatText.setError(getResources().getString(R.string._required));
            valid = false;
        } else {
            mNewPasswordRepeatText.setError(null);
        }
        // This check runs even when fields are empty. If old and new are both empty they compare
        // equal, so the new field's required message is replaced by the same-password message and
        // both new fields are cleared.
        if (mOldPasswordText.getText().toString().equals(mNewPasswordText.getText().toString())) {
            mNewPasswordText.setText("");
            mNewPasswordText.requestFocus();
            mNewPasswordText.setError(getResources().getString(R.string.change_password__error_new_password_is_the_same));
            mNewPasswordRepeatText.setText("");
            valid = false;
        } else if (!TextUtils.isEmpty(mNewPasswordText.getText().toString())) {
            mNewPasswordText.setError(null);
        }
        if (!valid) {
            return false;
        }

        // Both new fields get the mismatch message. For example, "Abcdef1!" and "Abcdef1?" differ,
        // so validation stops here before the strength check.
        if (!mNewPasswordText.getText().toString().equals(mNewPasswordRepeatText.getText().toString())) {
            mNewPasswordText.requestFocus();
            mNewPasswordText.setError(getResources().getString(R.string.change_password__error_new_password_match));
            mNewPasswordRepeatText.setError(getResources().getString(R.string.change_password__error_new_password_match));
            valid = false;
        } else {
            mNewPasswordRepeatText.setError(null);
            mNewPasswordText.setError(null);
        }
        if (!valid) {
            return false;
        }
        if (!isValidPassword(mNewPasswordText.getText().toString())) {
            // The repeat field is cleared as well, since after the match check it holds the same
            // rejected value.
            mNewPasswordText.setText("");
            mNewPasswordRepeatText.setText("");
            mNewPasswordText.requestFocus();
            mNewPasswordText.setError(getResources().getString(R.string.change_password__error_new_password_is_invalid));
            return false;
        } else {
            mNewPasswordRepeatText.setError(null);
            mNewPasswordText.setError(null);
        }

        return valid;
    }

    protected static boolean isValidPassword(String password) {
        // Only letters, digits and the symbols @ + ! / are allowed, with at least 8 characters.
        // For example, "Abcdef1#" fails here because # is not in the set.
        if (!password.matches("^[A-Za-z\\d@+!/]{8,}$")) {//length must be minimum of 8
            return false;
        }
        // Counts how many of the four classes appear at least once, starting from 0; Integer::sum
        // only acts as the combiner for parallel streams. The count must reach 4, so "Abcdef1!"
        // passes while "abcdefg1" scores 2 and fails.
        return Arrays
                .stream(new String[]{"[A-Z]", "[a-z]", "\\d", "[@+!/]"}) // uppercase, lowercase, number, special
                .reduce(0, (count, regex) -> // (total, anonymous function)
                        Pattern.compile(regex).matcher(password).find() ? count + 1 : count, Integer::sum) >= 4;//all 4 criteria
    }
}
