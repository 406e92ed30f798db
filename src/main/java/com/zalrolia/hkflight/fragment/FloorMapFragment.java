/*
 * Shows the bundled map.html asset in a WebView that can be pinch-zoomed. The settings are applied
 * in onActivityCreated, after onCreateView has found the WebView.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrolia.hkflight.R;

public class FloorMapFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.web, container, false);

        webView = view.findViewById(R.id.web);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // A wide viewport with overview mode scales the page to fit the view's width when it
        // opens.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        
        webView.loadUrl("file:///android_asset/map.html");
    }

}
