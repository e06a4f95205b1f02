/*
 * Immutable pair of a country code and a display name, built by ReverseGeocodingUtils from a
 * geocoder address; neither field changes after construction.
 */
package com.valdelix.baselibrary.model;

/**
 * 国家：id 为 ISO 3166 两位代码（如 "CN"），name 为国家名
 */
public class Country {

    private final String id;
    private final String name;

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
