// Stand-in for Google Maps' OnMapReadyCallback (the maps library works only beside Google Play services, which these machines lack).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
