// Stand-in for Google Maps' GoogleMap (shrunk name c, not served here): keeps what it is told, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class c {

    private final UiSettings uiSettings = new UiSettings();
    private int mapType;
    private boolean flag;
    private float minZoom;
    private CameraPosition cameraPosition;
    private LatLngBounds bounds;

    /** Sets the map type. */
    public void a(int mapType) {
        this.mapType = mapType;
    }

    /** Returns the UI settings. */
    public UiSettings b() {
        return uiSettings;
    }

    /** Sets the indoor / my-location flag. */
    public void a(boolean flag) {
        this.flag = flag;
    }

    /** Sets the least zoom. */
    public void a(float minZoom) {
        this.minZoom = minZoom;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** Sets the bounds the camera keeps within. */
    public void a(LatLngBounds bounds) {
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
