/*
 * Shows one aviation weather report page in a WebView. The page is chosen by the "type" argument,
 * a METAR, ATIS, TAF or forecast string resource id, and is given the language saved under "lang",
 * which defaults to "en". A failed load swaps in a bundled error page and remembers the failing
 * address in failedUrl, so a pull-to-refresh can retry it. The refresh spinner is switched on
 * before the first load and off whenever a page finishes loading.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrolia.hkflight.R;
import com.zalrolia.util.NetworkUtils;

public class WeatherFragment extends Fragment {

    private WebView webView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set only by onReceivedError. The refresh listener reads it when the error page is showing.
     */
    private String failedUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.weather, container, false);
        this.webView = root.findViewById(R.id.web);
        swipeRefresh = root.findViewById(R.id.swipe_container);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is on from the start. onPageFinished turns it off, including after the error
        // page has loaded.
        swipeRefresh.setRefreshing(true);
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "en");
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page currently shown rather than rebuilding the address, or the page
                // that failed in place of the error page.
                webView.loadUrl("file:///android_asset/error.html".equals(webView.getUrl()) ? failedUrl : webView.getUrl());
            }
        });
        // Zoom support plus a wide viewport in overview mode lets a page wider than the screen
        // open zoomed out to fit, and then be zoomed in.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.setWebChromeClient(null);
        this.webView
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                        // The failing address is recorded before the error page replaces it,
                        // because getUrl will then return the error page's address.
                        failedUrl = failingUrl;
                        view.loadUrl("file:///android_asset/error.html");
                        // The toast appears only when there is no network; for other failures the
                        // error page alone is shown.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.require_internet),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Each type id maps to its own report page with lang appended. A type that matches none of
        // the four loads nothing.
        if (getArguments().getInt("type") == R.string.metar) {
            this.webView
                    .loadUrl("https://aviation-info.example/metar.php?lang=" + lang);
        } else if (getArguments().getInt("type") == R.string.atis) {
            this.webView
                    .loadUrl("https://aviation-info.example/atis.php?lang=" + lang);
        } else if (getArguments().getInt("type") == R.string.taf) {
            this.webView
                    .loadUrl("https://aviation-info.example/taf.php?lang=" + lang);
        } else if (getArguments().getInt("type") == R.string.forecast){
            this.webView
                    .loadUrl("https://aviation-info.example/forecast.php?lang=" + lang);
        }
    }
}
