// Stand-in for Google Maps' LatLng (the maps library works only beside Google Play services, which these machines lack): a latitude and longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
