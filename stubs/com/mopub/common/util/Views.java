// Stand-in for MoPub's Views helper (not served here): takes a view out of its parent.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Views {

    public static void removeFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) return;
        ((ViewGroup) parent).removeView(view);
    }
}
