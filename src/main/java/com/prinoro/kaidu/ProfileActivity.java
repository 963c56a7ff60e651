/*
 * Builds the profile screen as two vertical lists of RowItem rows, bound by MenuAdapter through
 * RowHolder; tapping a row runs that row's Runnable. The main list shows the account email,
 * password, license id and FAI rows. The secondary list opens account deletion, a feedback email
 * and several web pages. The license and FAI dialogs write the new value onto the shared mAuthUser
 * and send it with APIClient, then on success rebuild the row at a fixed index and refresh, or
 * restore the old value on failure. onCreate also shows the app version and sets up Remote Config,
 * and the options menu offers logout.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.ErrorResponse;
import com.prinoro.kaidu.network.callbacks.ResponseListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ProfileActivity extends ABaseAuthActivity {

    /**
     * Shared by both edit dialogs: it points at the input of whichever dialog was opened last, and
     * each confirm handler reads it when tapped.
     */
    private EditText mLicenseInput;
    private MenuAdapter mMainMenuAdapter;
    /**
     * Row order is fixed in onCreate: index 0 email, 1 password, 2 license id, 3 FAI. The dialog
     * success handlers replace rows 2 and 3 by index, so adding or moving rows above them changes
     * which row gets replaced.
     */
    ArrayList<RowItem> mainMenuData = new ArrayList<>();

    ArrayList<RowItem> secondaryMenuData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The email row uses the String constructor, so it has no label resource, no info and no
        // callback, and is shown but not clickable.
        mainMenuData.add(new RowItem(mAuthUser.getEmail(this)));
        mainMenuData.add(new RowItem(R.string.profile__password_label, new Runnable() {
            @Override
            public void run() {
                Intent changePasswordIntent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
            }
        }));
        // The current license id is the row's info text; a null or empty id hides the info view.
        mainMenuData.add(new RowItem(R.string.profile__license_id_label, mAuthUser.licenseId, new Runnable() {
            @Override
            public void run() {
                showLicenseDialog();
            }
        }));
        mainMenuData.add(new RowItem(R.string.profile__fai, mAuthUser.getFai(), new Runnable() {
            @Override
            public void run() {
                showFaiDialog();
            }
        }));


        secondaryMenuData.add(new RowItem(R.string.profile__delete_account_label, new Runnable() {
            @Override
            public void run() {
                Intent deleteAccountIntent = new Intent(ProfileActivity.this, DeleteAccountActivity.class);
                startActivity(deleteAccountIntent);
            }
        }));
        secondaryMenuData.add(new RowItem(R.string.profile__faq_label, true, new Runnable() {
            @Override
            public void run() {
                openUrl(R.string.faq_url);
            }
        }));
        secondaryMenuData.add(new RowItem(R.string.profile__feedback_label, true, new Runnable() {
            @Override
            public void run() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients; here it holds the single address from
                // resources.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.profile__feedback_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.profile__feedback_subject));
                // Without an app that handles ACTION_SEND for text/plain, the tap does nothing.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        }));
        secondaryMenuData.add(new RowItem(R.string.profile__used_data_sources_label, true, new Runnable() {
            @Override
            public void run() {
                openUrl(R.string.used_data_sources_url);
            }
        }));
        secondaryMenuData.add(new RowItem(R.string.profile__map_legend_label, true, new Runnable() {
            @Override
            public void run() {
                openUrl(R.string.map_legend_url);
            }
        }));
        secondaryMenuData.add(new RowItem(R.string.profile__regulations, true, new Runnable() {
            @Override
            public void run() {
                openUrl(R.string.regulations_url);
            }
        }));

        // One decoration instance with the custom divider drawable is added to both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));

        RecyclerView mainMenuView = findViewById(R.id.main_menu);
        mainMenuView.addItemDecoration(dividerItemDecoration);
        mainMenuView.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field so the dialog handlers can call notifyDataSetChanged after replacing a
        // row.
        mMainMenuAdapter = new MenuAdapter(mainMenuData);
        mainMenuView.setAdapter(mMainMenuAdapter);

        //Set version
        try {
            // The version name comes from the installed package info and is formatted into the
            // _version string. A failed lookup is only recorded in Crashlytics, and the text stays
            // as laid out.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = findViewById(R.id.version);
            version.setText(getResources().getString(R.string._version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        RecyclerView secondaryMenuView = findViewById(R.id.secondary_menu);
        secondaryMenuView.addItemDecoration(dividerItemDecoration);
        secondaryMenuView.setLayoutManager(new LinearLayoutManager(this));
        secondaryMenuView.setAdapter(new MenuAdapter(secondaryMenuData));

        //Set version
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = findViewById(R.id.version);
            version.setText(getResources().getString(R.string._version, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config fetches at most once every 300 seconds (5 minutes). Both calls are
        // asynchronous, and nothing here waits for them.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5)).build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from the remote_config_defaults XML resource apply until fetched values are
        // activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

    }

    /**
     * One menu row. main is a string resource id for the label, and stringMain is literal label
     * text used only when main is null. isExternal shows the external-link icon, and info is an
     * optional value shown beside the label. A non-null callback makes the row clickable and shows
     * the next arrow.
     */
    private class RowItem {
        private Integer main;
        private String stringMain;
        private boolean isExternal;
        Runnable callback;
        private String info;


        /**
         * Every constructor except RowItem(String) ends in the five-argument one, with defaults of
         * isExternal false, info null and callback null.
         */
        public RowItem(Integer main, Runnable callback) {
            this(main, false, callback);
        }

        public RowItem(Integer main, boolean isExternal) {
            this(main, isExternal, null);
        }

        public RowItem(Integer main, boolean isExternal, Runnable callback) {
            this(main, null, isExternal, callback);
        }

        public RowItem(Integer main, String info, Runnable callback) {
            this(main, info, false, callback);
        }

        public RowItem(Integer main, String info, boolean isExternal, Runnable callback) {
            this.main = main;
            this.isExternal = isExternal;
            this.callback = callback;
            this.info = info;
        }

        /**
         * Leaves main null so onBindViewHolder falls back to this text.
         */
        public RowItem(String main) {
            this.stringMain = main;
        }
    }

    /**
     * Caches the four views of one recycler_view_user_data row so binding does not repeat
     * findViewById.
     */
    private class RowHolder extends RecyclerView.ViewHolder {
        TextView main;
        TextView info;
        ImageView next;
        ImageView externalLinkIcon;

        public RowHolder(View itemView) {
            super(itemView);

            this.main = itemView.findViewById(R.id.row_label);
            this.externalLinkIcon = itemView.findViewById(R.id.row_external_link);
            this.info = itemView.findViewById(R.id.row_info);
            this.next = itemView.findViewById(R.id.row_next);
        }


    }

    private class MenuAdapter extends RecyclerView.Adapter<RowHolder> {
        /**
         * The same list object the activity passed in, so replacing an element there and calling
         * notifyDataSetChanged shows the new row.
         */
        ArrayList<RowItem> data;

        public MenuAdapter(ArrayList<ProfileActivity.RowItem> data) {
            this.data = data;
        }

        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_user_data, parent, false);
            return new ProfileActivity.RowHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final RowHolder holder, int position) {
            // Every view state is set in both branches because a recycled holder keeps whatever
            // the previous row set.
            final RowItem item = data.get(position);
            if (item.main != null) {
                holder.main.setText(item.main);
            } else {
                holder.main.setText(item.stringMain);
            }
            // For example, an empty license id hides the info view instead of showing a blank
            // value.
            if (item.info != null && item.info.length() > 0) {
                holder.info.setText(item.info);
                holder.info.setVisibility(View.VISIBLE);
            } else {
                holder.info.setVisibility(View.GONE);
            }
            if (item.isExternal) {
                holder.externalLinkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.externalLinkIcon.setVisibility(View.GONE);
            }
            // The click listener calls the callback of the item bound in this pass; a row without
            // one drops the listener a recycled holder may still carry.
            if (item.callback != null) {
                holder.next.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.callback.run();
                    }
                });
            } else {
                holder.next.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private void showLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Inflated without a parent because the dialog supplies the container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_lincense, null);
        mLicenseInput = dialogView.findViewById(R.id.license_id);
        mLicenseInput.setText(mAuthUser.licenseId);
        final AlertDialog dialog = builder
                .setView(dialogView)
                .setTitle(R.string.profile__license_id_label)
                .setPositiveButton(R.string._confirm, null)
                .setNegativeButton(R.string._cancel, null)
                .setCancelable(true)
                .create();
        dialog.show();
        // Confirm was given a null listener and is replaced here, after show(), because getButton
        // needs the dialog to be shown first. Tapping it then no longer closes the dialog by
        // itself, so a validation error keeps it open; it closes on success or through Cancel.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Line breaks are removed and the ends trimmed; for example " AB12\n" becomes
                // "AB12".
                String newLicense = mLicenseInput.getText().toString()
                        .replace("\n", "").replace("\r", "").trim();

                // Only an upper limit of 20 characters is checked, so an empty value is accepted.
                if (newLicense.length() > 20) {
                    mLicenseInput.setError(getString(R.string.new_flight__flight_param_error));
                    return;
                }
                // updateUser is given mAuthUser itself, so the new value is set on it before the
                // request, and the old value is set back if the request fails.
                final String oldLicense = mAuthUser.licenseId;
                mAuthUser.licenseId = newLicense;
                // requestStarted shows the progress dialog, and each outcome hides it.
                APIClient.getInstance().updateUser(mAuthUser, new ResponseListener<User, ErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString().concat(":updateUser"));
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(User response) {
                        hideProgressDialog();
                        // The user is refreshed from the server's reply before the row is rebuilt,
                        // so the row shows the stored value rather than the typed one.
                        mAuthUser.update(response);
                        dialog.dismiss();
                        // Index 2 is the license row as added in onCreate. RowItem has no setters,
                        // so a new item carrying the refreshed license id replaces the old one.
                        mainMenuData.set(2, new RowItem(R.string.profile__license_id_label, mAuthUser.licenseId, new Runnable() {
                            @Override
                            public void run() {
                                showLicenseDialog();
                            }
                        }));
                        mMainMenuAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        // Both error overloads put the old value back and leave the dialog open,
                        // so the value can be edited and confirmed again.
                        mAuthUser.licenseId = oldLicense;
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(ErrorResponse data, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        mAuthUser.licenseId = oldLicense;
                        hideProgressDialog();
                    }
                });
            }
        });
    }


    /**
     * Same flow as showLicenseDialog, but for the FAI value: it is saved with updateUserMeta, and
     * the refreshed row goes back at index 3.
     */
    private void showFaiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_fai, null);
        mLicenseInput = dialogView.findViewById(R.id.fai);
        mLicenseInput.setText(mAuthUser.getFai());
        final AlertDialog dialog = builder
                .setView(dialogView)
                .setTitle(R.string.profile__fai)
                .setPositiveButton(R.string._confirm, null)
                .setNegativeButton(R.string._cancel, null)
                .setCancelable(true)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newFai = mLicenseInput.getText().toString()
                        .replace("\n", "").replace("\r", "").trim();

                // Accepts 4 to 6 characters inclusive after cleaning: "1234" and "123456" pass,
                // while "123" and "1234567" show the error.
                if (newFai.length() < 4 || newFai.length() > 6) {
                    mLicenseInput.setError(getString(R.string.new_flight__flight_param_error));
                    return;
                }
                // Set back to the old value if the request fails.
                final String oldFai = mAuthUser.getFai();
                mAuthUser.setFai(newFai);
                APIClient.getInstance().updateUserMeta(mAuthUser, new ResponseListener<User, ErrorResponse>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrashlytics.getInstance().log(AAuthActivity.class.toString().concat(":updateUser"));
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(User response) {
                        hideProgressDialog();
                        mAuthUser.update(response);
                        dialog.dismiss();
                        // Index 3 is the FAI row as added in onCreate.
                        mainMenuData.set(3, new RowItem(R.string.profile__fai, mAuthUser.getFai(), new Runnable() {
                            @Override
                            public void run() {
                                showFaiDialog();
                            }
                        }));
                        mMainMenuAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        mAuthUser.setFai(oldFai);
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(ErrorResponse data, VolleyError error) {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        mAuthUser.setFai(oldFai);
                        hideProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Explicit intent for this screen; it carries no extras.
     */
    public static Intent startIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only the logout item is handled here, and every item, logout included, is still passed
        // on to the superclass.
        switch (id) {
            case R.id.action_logout:
                FirebaseCrashlytics.getInstance().log(ProfileActivity.class.toString().concat(":action_logout"));
                AuthUser.getInstance().logOut(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
