/*
 * Ties one zone's id, geometry and properties together; any of the three stays null when the JSON
 * lacks it.
 */
package com.sj.baselibrary.remote.model;

/**
 * GeoJSON Feature：一个区域
 */
public class FeaturesBean {
    private String id;
    private GeometryBean geometry;
    private PropertiesBean properties;

    public String getId() {
        return id;
    }

    public GeometryBean getGeometry() {
        return geometry;
    }

    public PropertiesBean getProperties() {
        return properties;
    }
}
