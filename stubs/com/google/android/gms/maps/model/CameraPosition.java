// Stand-in for Google Maps' CameraPosition (not served here): target, zoom, tilt and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /** Builder (shrunk name a). */
    public static final class a {

        private LatLng target;
        private float zoom;
        private float bearing;

        /** Sets the target. */
        public a a(LatLng target) {
            this.target = target;
            return this;
        }

        /** Sets the bearing. */
        public a c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Sets the zoom. */
        public a a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom, 0F, bearing);
        }
    }
}
