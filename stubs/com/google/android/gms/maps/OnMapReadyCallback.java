// Stand-in for Google Play services Maps' OnMapReadyCallback (not served on Maven Central).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
