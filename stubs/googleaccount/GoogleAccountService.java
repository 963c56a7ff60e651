/*
 * Stand-in for the Google account side of androidx.credentials (see GoogleAccountProvider): only the
 * manifest entry that carries the provider's class name in its meta-data; it is never bound.
 */
package googleaccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GoogleAccountService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
