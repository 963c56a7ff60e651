/*
 * Hosts the sign-up web page in a WebView with JavaScript on. The page is loaded from the signup
 * URL with a token query parameter, taken either from the launching intent's token extra or from
 * signInWithGoogleToken. The WebViewClient keeps app-scheme login links and intent links out of
 * the WebView, sending them to a matching app or its store page, and it persists cookies after
 * each page. The page can call close() on the object registered as appWebView to return to the
 * login screen. onNewIntent repeats the token load for intents that arrive while the activity is
 * running.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class SignUpActivity extends AAuthActivity {
    private static final String TAG = "SignUpActivity";
    /**
     * Extra key written by startIntent(Context, String) and read by setUrl(Intent).
     */
    private static final String EXTRA_TOKEN = "token";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_up);
        super.onCreate(savedInstanceState);
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 shows the shared progress dialog and 100 hides it, so the
                // dialog stays up for the whole page load.
                if (newProgress < 100) {
                    showProgressDialog();
                } else {
                    hideProgressDialog();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Toast.makeText(SignUpActivity.this,
                        "Oh no! " + error.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Toast.makeText(SignUpActivity.this, "Failed to connect to unsecured resource",
                        Toast.LENGTH_LONG).show();
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                Uri uri = request.getUrl();
                //App-scheme login links and intent links open the matching app, or its store page if none is installed
                if (uri.getScheme().equals(getResources().getString(R.string.app_scheme)) && uri.getHost().equals("login") || uri.getScheme().equals("intent")) {
                    String intentUri = uri.toString();
                    Intent intent = null;
                    try {
                        // URI_INTENT_SCHEME parses the intent: form, including its target package
                        // and extras.
                        intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // With BROWSABLE added and the component and selector cleared,
                            // resolution goes through intent filters that accept the BROWSABLE
                            // category rather than to a class named in the link.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // MATCH_DEFAULT_ONLY counts only activities that accept
                            // CATEGORY_DEFAULT, the ones startActivity can pick for an implicit
                            // intent.
                            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                Uri dataUri = intent.getData();
                                if (dataUri != null) {
                                    // Appends this app's package name as referrer; for example,
                                    // data ending in "?a=1" becomes "?a=1&referrer=<package
                                    // name>".
                                    intent.setData(dataUri.buildUpon().appendQueryParameter("referrer", getPackageName()).build());
                                }
                                startActivity(intent);
                            } else {
                                // When no app resolves, a store link is built instead. A String
                                // market_referrer extra becomes its referrer after this app's
                                // package is appended to it as a referrer parameter; if that
                                // rewrite throws, the extra is used unchanged.
                                String fallbackUrl = null;
                                if (intent.getExtras() != null) {
                                    if (intent.getExtras().get("market_referrer") != null && intent.getExtras().get("market_referrer") instanceof String) {
                                        fallbackUrl = intent.getExtras().getString("market_referrer");
                                        try {
                                            fallbackUrl = Uri.parse(fallbackUrl).buildUpon().appendQueryParameter("referrer", getPackageName()).build().toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                Uri.Builder marketUri = new Uri.Builder();
                                marketUri.scheme("market");
                                marketUri.authority("details");
                                // The parsed intent's target package becomes the id parameter, so
                                // the store URI has scheme market, authority details, id=<package>
                                // and, when present, referrer=<fallbackUrl>.
                                marketUri.appendQueryParameter("id", intent.getPackage());
                                if (fallbackUrl != null) {
                                    marketUri.appendQueryParameter("referrer", fallbackUrl);
                                }
                                marketIntent.setData(marketUri.build());
                                startActivity(marketIntent);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignUpActivity.this, R.string._generic_fail_message, Toast.LENGTH_LONG).show();
                    }
                    // True is returned even when parsing or opening fails (a toast says so), so
                    // the WebView never loads these links itself. Other URLs return false and load
                    // in the WebView.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Accepts cookies and flushes them to persistent storage after every finished
                // page, so the sign-up session's cookies are written out as it goes.
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie();
                CookieManager.getInstance().flush();
            }
        });
        // Registered before the first load so the page's scripts can find it.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "appWebView");
        setUrl(getIntent());
    }

    // reloads the sign-up page with the token from Google sign-in
    @Override
    void signInWithGoogleToken(String token){
        setUrl(token);
    }

    private void setUrl(String token){
        // An empty token skips the reload, and the page stays as it is.
        if (token.isEmpty()) {
            return;
        }
        // The load is posted to the WebView's message queue, so it runs on the UI thread after the
        // current work.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String url = Uri.parse(getResources().getString(R.string.signup_url))
                        .buildUpon()
                        .appendQueryParameter("token", token)
                        .build().toString();
                mWebView.loadUrl(url);
            }
        });
    }

        private void setUrl(Intent intent) {
            String defaultUrl = getResources().getString(R.string.signup_url);
            Bundle extras = intent.getExtras();
            // With no extras, or with a missing or empty token, nothing is loaded and the WebView
            // keeps what it shows.
            if (extras == null){
            return;
            }
            String token = extras.getString(EXTRA_TOKEN);
            if (token != null && !token.isEmpty()) {
                String url = Uri.parse(defaultUrl)
                        .buildUpon()
                        .appendQueryParameter("token", token)
                        .build().toString();
                mWebView.loadUrl(url);
            }
        }

        @Override
        protected void onNewIntent (Intent intent){
            super.onNewIntent(intent);
            // setIntent makes later getIntent calls return this intent rather than the one that
            // started the activity.
            setIntent(intent);
            setupGoogleAuthentication(intent);
            setUrl(intent);
        }

        public static Intent startIntent (Context context){
            return new Intent(context, SignUpActivity.class);
        }
        /**
         * The token goes in the extras under EXTRA_TOKEN, where setUrl(Intent) reads it.
         */
        public static Intent startIntent (Context context, String token){
            Intent intent = new Intent(context, SignUpActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TOKEN, token);
            intent.putExtras(bundle);
            return intent;
        }
        public class WebAppInterface {
            Context mContext;

            /** Instantiate the interface and set the context */
            WebAppInterface(Context c) {
                mContext = c;
            }

            /** Called from the web page to go back to the login screen */
            @JavascriptInterface
            public void close() {
                // Opens the login screen and then finishes this activity, so back does not return
                // to the sign-up page.
                startActivity(LoginActivity.startIntent(mContext));
                SignUpActivity.this.finish();
            }
        }
    }
