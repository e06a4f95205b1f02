/*
 * Read-only holder for one feature's properties object; keys missing from the JSON leave numbers
 * at 0 and strings null.
 */
package com.sj.baselibrary.remote.model;

/**
 * 区域属性：分类、半径（米）、线宽和颜色
 */
public class PropertiesBean {
    private String category;
    private String detailedCategory;
    private double radius;
    private float strokeWidth;
    /**
     * Kept as the raw string; turning it into a colour is up to the reader.
     */
    private String strokeColor;

    public String getCategory() {
        return category;
    }

    public String getDetailedCategory() {
        return detailedCategory;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }
}
