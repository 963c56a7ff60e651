/*
 * On each queued intent, fetches the AuthUser singleton and, only when it exists and is
 * authenticated, stores the APIClient instance in mApiClient; otherwise it logs "unauthorized".
 */
package com.prinoro.kaidu.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;

public class SyncService extends IntentService {

    public static final String TAG = "SyncService";
    private static final int FLAG_SYNC_ZONES = 2;

    public static final String EXTRA_FLAGS = "flags";
    /**
     * As bit values, FLAG_SYNC_USER_ZONES (6) is 2|4 and FLAG_SYNC_OTHER_ZONES (10) is 2|8, so
     * both include FLAG_SYNC_ZONES; FLAG_SYNC_ALL (15) sets 1, 2, 4 and 8.
     */
    public static final int FLAG_SYNC_USER = 1;
    public static final int FLAG_SYNC_OTHER_ZONES = 10;
    public static final int FLAG_SYNC_USER_ZONES = 6;
    public static final int FLAG_SYNC_ALL = 15;
    /**
     * Reference to app authenticated user.
     */
    protected AuthUser mAuthUser;
    protected APIClient mApiClient;

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        intent.getIntExtra(EXTRA_FLAGS, 0);

        mAuthUser = AuthUser.getInstance();
        if(mAuthUser != null && mAuthUser.isAuthenticated()) {
            mApiClient = APIClient.getInstance(this);
        } else {
            Log.d(TAG, "unauthorized");
        }
    }
}
