package com.zalrolia.hkflight;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrolia.hkflight.util.FlightUtils;
import com.zalrolia.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A data server page in a web view; a failed load shows the error page, as MTRFragment does. */
public abstract class WebActivity extends AppCompatActivity {

    protected WebView webView;

    protected SharedPreferences prefs;

    /** The page whose failed load the error page stands in for. */
    protected String failedUrl;

    /** The page with its query, e.g. "history.php?flight=CX%20251". */
    protected abstract String getPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        prefs = getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        webView = findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failedUrl = failingUrl;
                view.loadUrl("file:///android_asset/error.html");
                if (!NetworkUtils.isNetworkAvailable(WebActivity.this))
                    Toast.makeText(WebActivity.this, getString(R.string.require_internet), Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(FlightUtils.getPageUrl(this, getPage()));
    }

    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
