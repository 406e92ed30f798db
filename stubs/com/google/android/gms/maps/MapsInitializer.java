// Stand-in for Google Maps' MapsInitializer (the maps library works only beside Google Play services, which these machines lack): nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Initializes; always succeeds. */
    public static int initialize(Context context) {
        return 0;
    }
}
