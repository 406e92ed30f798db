/*
 * Displays seven traffic-camera snapshots and reloads them on a pull-to-refresh gesture. Every
 * image request in loadCameras bypasses both the disk cache and the memory cache, so each load
 * fetches the current frame instead of showing an earlier copy. loadCameras reads views through
 * getView, so its first call is made from onActivityCreated, after onCreateView has built the
 * layout.
 */
package com.zalrolia.hkflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalrolia.hkflight.R;
import com.zalrolia.hkflight.util.ImageLoader;

public class TrafficCamFragment extends Fragment {

    /**
     * Kept as a field so that loadCameras can switch off the refresh spinner.
     */
    private SwipeRefreshLayout swipeContainer;

    public TrafficCamFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trafficcam, container, false);
        swipeContainer = root.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the same loading path as the first display.
                loadCameras();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCameras();
    }

    private void loadCameras() {
        // Each camera repeats the same request chain: no caching, scale to fit inside the view,
        // and a cross-fade from the old image to the new one.
        ImageView cam1 = getView().findViewById(R.id.cam1);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/TC560F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam1);

        ImageView cam2 = getView().findViewById(R.id.cam2);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/TC551F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam2);

        ImageView cam3 = getView().findViewById(R.id.cam3);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/TC573F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam3);

        ImageView cam4 = getView().findViewById(R.id.cam4);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/NL126F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam4);

        ImageView cam5 = getView().findViewById(R.id.cam5);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/NL124F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam5);

        ImageView cam6 = getView().findViewById(R.id.cam6);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/NL121F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam6);

        ImageView cam7 = getView().findViewById(R.id.cam7);
        ImageLoader.with(this).load("http://tdcctv.data.one.gov.hk/NL128F.JPG")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cam7);

        // The spinner is cleared as soon as the requests are queued, not when the images arrive.
        // The requests run asynchronously and report nothing back here.
        swipeContainer.setRefreshing(false);
    }
}
