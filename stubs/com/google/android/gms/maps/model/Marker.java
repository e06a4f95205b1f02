// Stand-in for Google Play services Maps' Marker (not served on Maven Central): a marker the map keeps until
// remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;
    private float rotation;
    private String title;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.position;
        this.icon = options.icon;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Stand-in only: the icon it was added with (null for the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }
}
