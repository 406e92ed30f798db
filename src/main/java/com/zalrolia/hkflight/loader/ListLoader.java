/*
 * Caches a loader's last list and hands it back at once when loading starts again, so only a first
 * start or a reported content change runs a new background load. Cancelling on stop and clearing
 * on reset keep a reset loader from delivering an old list.
 */
package com.zalrolia.hkflight.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * A loader that keeps its last result, which may be null, and loads again when its content
 * changes.
 */
public abstract class ListLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> result;

    /**
     * Kept apart from result because a delivered list may be null, so a null result cannot mean
     * "not loaded yet".
     */
    private boolean loaded;

    protected ListLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<T> data) {
        // Cached even while stopped, so the next onStartLoading can deliver it without loading
        // again.
        result = data;
        loaded = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached list goes out first, so the screen has data while any reload runs.
        if (loaded) {
            deliverResult(result);
        }
        if (takeContentChanged() || !loaded) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels first, so a load still running cannot deliver after the cache is cleared.
        onStopLoading();
        result = null;
        loaded = false;
    }
}
