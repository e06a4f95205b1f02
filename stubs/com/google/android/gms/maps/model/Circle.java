// Stand-in for Google Play services Maps' Circle (not served on Maven Central): a circle the map keeps until
// remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> owner;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.center = options.center;
        this.radius = options.radius;
        this.owner = owner;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
