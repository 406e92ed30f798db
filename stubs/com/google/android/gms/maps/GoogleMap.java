// Stand-in for Google Maps' GoogleMap (the maps library works only beside Google Play services, which these machines lack): keeps what it is told, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private int mapType;
    private boolean flag;
    private float minZoom;
    private CameraPosition cameraPosition;
    private LatLngBounds bounds;

    /** Sets the map type. */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /** Returns the UI settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Sets a map switch (shrunk name a: its use does not tell which). */
    public void a(boolean flag) {
        this.flag = flag;
    }

    /** Sets the least zoom. */
    public void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** Sets the bounds the camera keeps within. */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isFlag() {
        return flag;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
