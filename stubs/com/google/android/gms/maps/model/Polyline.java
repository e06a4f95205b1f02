// Stand-in for Google Play services Maps' Polyline (not served on Maven Central): a line the map keeps until
// remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.owner = owner;
    }

    /** A copy, as the real one gives. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    /** Stand-in only: the colour it was drawn with. */
    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
