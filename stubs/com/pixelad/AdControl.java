// Stand-in for Pixel ads' AdControl (not served here): serves no real ads; a non-empty SID "loads", an empty
// one fails. Callbacks come within the call.
package com.pixelad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdControl extends FrameLayout {

    private OnPMAdListener adListener;
    private AdMobDFPClickListener clickListener;
    private boolean loaded;
    private boolean destroyed;

    public AdControl(Context context) {
        super(context);
    }

    public void setOnPMAdListener(OnPMAdListener listener) {
        adListener = listener;
    }

    public void setAdMobDFPClickListener(AdMobDFPClickListener listener) {
        clickListener = listener;
    }

    public void setSID(String sid) {
        loaded = sid != null && !sid.isEmpty();
        if (adListener == null) return;
        if (loaded) {
            adListener.onAdLoadCompleted();
        } else {
            adListener.onFailedToLoad(new IllegalArgumentException("empty SID"));
        }
    }

    public void setSID(String sid, double lat, double lng) {
        setSID(sid);
    }

    public void showAd() {
        if (loaded) setVisibility(View.VISIBLE);
    }

    public void destroyAd() {
        adListener = null;
        clickListener = null;
        destroyed = true;
        removeAllViews();
    }

    public interface OnPMAdListener {

        void onAdLoadCompleted();

        void onBrowserClosed();

        void onFailedToLoad(Exception e);

        void onFeedCompleted();
    }

    public interface AdMobDFPClickListener {

        void onClick();
    }
}
