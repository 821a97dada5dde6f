package com.peldatia.bandpix.features.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldatia.bandpix.AppConfig;

public class BandWebLoginActivity extends Activity {

    @Override
    public void onBackPressed() {
        // Ends the login outright instead of stepping back through WebView history; no result is
        // set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri targetUri = Uri.parse(AppConfig.server("https://auth.band.us/oauth2/authorize"
                + "\n\n?response_type=code"
                + "\n\n&client_id=YOUR_BAND_CLIENT_ID"
                + "\n&redirect_uri=bandsdkinapp://"));

        WebView webView = new WebView(this);
        WebViewClient client = new AuthRedirectClient();
        WebSettings settings = webView.getSettings();
        // The mixed-content setting exists only from API 21, so older devices skip it; on newer
        // ones HTTP sub-resources inside the HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(client);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(BandWebLoginActivity.this)
                        .setTitle("Band Login")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Removes every stored cookie before loading, so the page opens without an earlier
        // signed-in session.
        CookieManager.getInstance().removeAllCookie();

        // If no URI was built, the activity closes instead of showing an empty WebView.
        if (targetUri != null) {
            webView.loadUrl(targetUri.toString());
        } else {
            finish();
        }
        setContentView(webView);
    }

    // Catches the OAuth redirect and hands the authorization code back to the caller.
    class AuthRedirectClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("bandsdkinapp://")) {
                Intent intent = new Intent();
                try {
                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");
                    // Only a non-empty code produces result 1000; a redirect without one, or a URL
                    // that fails to parse, still closes the screen with the default cancelled
                    // result.
                    if (code != null && code.length() > 0) {
                        intent.putExtra("code", code);
                        setResult(1000, intent);
                    }
                } catch (Exception e) {
                }
                finish();
                // Returning true keeps the WebView from trying to load the custom scheme itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
