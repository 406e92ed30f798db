// Stand-in for Google Maps' MapsInitializer (shrunk name d, not served here): nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class d {

    private d() {
    }

    /** Initializes; always succeeds. */
    public static int a(Context context) {
        return 0;
    }
}
