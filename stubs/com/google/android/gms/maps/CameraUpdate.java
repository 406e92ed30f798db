// Stand-in for Google Maps' CameraUpdate (the maps library works only beside Google Play services, which these machines lack): holds the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    public final CameraPosition position;

    public CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
