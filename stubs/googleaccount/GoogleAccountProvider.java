/*
 * Stand-in for the Google account on the device that answers androidx.credentials Credential
 * Manager requests for a Google ID token (Google's sign-in service, not served here). Credential
 * Manager finds it through the meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY" of
 * GoogleAccountService in the manifest. It holds at most one signed-in account, set by the start
 * command or a test (signIn), and answers a Google ID token request with a token naming that
 * account and the asking app's server client id, or refuses with NoCredentialException without an
 * account.
 */
package googleaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class GoogleAccountProvider implements CredentialProvider {
    /** Credential type of a Google ID token, as asked for and answered. */
    private static final String TYPE_GOOGLE_ID_TOKEN = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    /** Request data: the app's server (web) client id, the token's audience. */
    private static final String KEY_SERVER_CLIENT_ID = "server_client_id";
    /** Response data: the ID token, and the account's email. */
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String KEY_ID = "id";

    private static String sEmail;
    private static String sName;

    public GoogleAccountProvider(Context context) {
    }

    /** The Google account signed in on the device from now on. */
    public static synchronized void signIn(String email, String displayName) {
        sEmail = email;
        sName = displayName;
    }

    /** No account: requests are refused with NoCredentialException. */
    public static synchronized void signOut() {
        sEmail = null;
        sName = null;
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        CredentialOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (TYPE_GOOGLE_ID_TOKEN.equals(o.getType())) {
                option = o;
            }
        }
        final GetCredentialException refusal;
        final GetCredentialResponse response;
        synchronized (GoogleAccountProvider.class) {
            String clientId = option == null ? null : option.getRequestData().getString(KEY_SERVER_CLIENT_ID);
            if (option == null || clientId == null || clientId.isEmpty()) {
                refusal = new GetCredentialUnsupportedException("only Google ID tokens with a server client id");
                response = null;
            } else if (sEmail == null) {
                refusal = new NoCredentialException("no Google account on this device");
                response = null;
            } else {
                Bundle data = new Bundle();
                data.putString(KEY_ID, sEmail);
                data.putString(KEY_ID_TOKEN, idToken(sEmail, sName, clientId));
                refusal = null;
                response = new GetCredentialResponse(new CustomCredential(TYPE_GOOGLE_ID_TOKEN, data));
            }
        }
        executor.execute(() -> {
            if (refusal != null) {
                callback.onError(refusal);
            } else {
                callback.onResult(response);
            }
        });
    }

    /** An unsigned JWT: header.payload. with the account as subject and the client as audience. */
    private static String idToken(String email, String name, String audience) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", Integer.toHexString(email.toLowerCase().hashCode()))
                    .put("email", email)
                    .put("email_verified", true)
                    .put("name", name == null ? email : name)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not offered by the Google account")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
