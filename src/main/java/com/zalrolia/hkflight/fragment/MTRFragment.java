/*
 * Loads a remote page into a WebView, passing the language stored under "lang" in the shared
 * preferences file "HKFPrefsFile", with "en" as the default. The WebViewClient sets the black
 * background again once each page finishes. On a load error it shows the bundled error.html
 * instead, and adds a toast when the network is unavailable.
 */
package com.zalrolia.hkflight.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrolia.hkflight.R;
import com.zalrolia.util.NetworkUtils;

public class MTRFragment extends Fragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web, container, false);

		webView = view.findViewById(R.id.web);
		// Set before loading, so the view shows black until the page draws.
		webView.setBackgroundColor(Color.parseColor("#000000"));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		SharedPreferences sp = this.getActivity().getSharedPreferences("HKFPrefsFile", Context.MODE_PRIVATE);

		String lang = sp.getString("lang", "en");
		
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.setWebViewClient(new WebViewClient() {
			
			public void onPageFinished(WebView view, String url) {
				// A finished page can replace the background, so black is applied again.
				view.setBackgroundColor(Color.parseColor("#000000"));
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error page is shown for every failure, but the toast only when no network is
				// available.
				view.loadUrl("file:///android_asset/error.html");
				if (!NetworkUtils.isNetworkAvailable(getActivity()))
					Toast.makeText(getActivity(), getString(R.string.require_internet), Toast.LENGTH_SHORT).show();
			}
			
		});
		webView.loadUrl("https://flight.example/mtr.php?lang=" + lang);
	}

}
