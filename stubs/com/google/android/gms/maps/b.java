// Stand-in for Google Maps' CameraUpdateFactory (shrunk name b, not served here): wraps a camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b {

    private b() {
    }

    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
