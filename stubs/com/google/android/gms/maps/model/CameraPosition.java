// Stand-in for Google Play services Maps' CameraPosition (not served on Maven Central): target, zoom, tilt and
// bearing; the bearing is kept in [0, 360), the tilt in [0, 90].
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = Math.max(0f, Math.min(90f, tilt));
        float b = bearing % 360f;
        this.bearing = b < 0 ? b + 360f : b;
    }
}
