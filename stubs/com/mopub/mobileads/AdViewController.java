// Stand-in for MoPub's AdViewController (not served here): remembers the last view told to keep server sizes.
package com.mopub.mobileads;

import android.view.View;

public class AdViewController {

    private static View honorServerDimensionsView;

    public static void setShouldHonorServerDimensions(View view) {
        honorServerDimensionsView = view;
    }
}
