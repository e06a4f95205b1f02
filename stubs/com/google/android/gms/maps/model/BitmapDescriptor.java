// Stand-in for Google Play services Maps' BitmapDescriptor (not served on Maven Central): names the drawable a
// marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id (stand-in only: lets a test or host tell markers apart). */
    public int getResourceId() {
        return resourceId;
    }
}
