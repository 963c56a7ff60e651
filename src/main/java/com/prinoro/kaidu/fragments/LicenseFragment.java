/*
 * Shows a license page in a WebView and tells the host activity when the agree button is tapped.
 * The page URL comes from the fragment arguments on first creation, and from the saved state after
 * recreation, which onSaveInstanceState writes. Load and SSL errors are logged to Crashlytics and
 * shown as toasts through the context that onAttach stores.
 */
package com.prinoro.kaidu.fragments;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prinoro.kaidu.R;

public class LicenseFragment extends Fragment implements View.OnClickListener {
    /**
     * One key serves both the creation arguments and the saved-state bundle.
     */
    public static final String ARG_LICENCE_URL = "licence_URL";

    //region Data
    private OnAgreeListener mCallback;
    /**
     * Stored on attach so the WebView client callbacks have a context for their toasts.
     */
    private Context mCtx;

    private String mLicenseUrl;
    //endregion

    //region Lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A restored fragment reads its own saved URL; a fresh one needs arguments holding
        // ARG_LICENCE_URL, set by whoever created it.
        if (null != savedInstanceState) {
            mLicenseUrl = savedInstanceState.getString(ARG_LICENCE_URL);
        } else {
            mLicenseUrl = getArguments().getString(ARG_LICENCE_URL);
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lincese, container, false);

        final WebView mWebView = v.findViewById(R.id.webview);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // The client is set before loadUrl so that errors from the first load reach these
        // callbacks.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The error is logged first, then shown to the user with its description after a
                // fixed "Oh no!" prefix.
                FirebaseCrashlytics.getInstance().log(error.toString());
                Toast.makeText(mCtx, "Oh no! " + error.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL failures get the same log-and-toast handling, with a fixed message.
                FirebaseCrashlytics.getInstance().log(error.toString());
                Toast.makeText(mCtx, "Failed to connect to unsecured resource", Toast.LENGTH_LONG).show();
            }
        });
        mWebView.loadUrl(mLicenseUrl);

        v.findViewById(R.id.agree_button).setOnClickListener(this);

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads on recreation.
        outState.putString(ARG_LICENCE_URL, mLicenseUrl);
    }
    //endregion

    //region Utility methods
    @Override
    public void onClick(View v) {
        // Taps before a listener is attached are ignored.
        if(null != mCallback){
            mCallback.onAgreePushed();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before the cast, so the toasts have a context even if the cast then throws.
        mCtx = context;

        try {
            mCallback = (OnAgreeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAgreeListener");
        }
    }
    //endregion

    //region Callback definition
    public interface OnAgreeListener {
        void onAgreePushed();
    }
    //endregion

}
