/*
 * Holds a parsed geometry: the coordinates keep their raw JSON nesting, which differs by type, and
 * three converted slots are filled later by setters.
 */
package com.sj.baselibrary.remote.model;

import com.google.gson.JsonElement;
import com.sj.baselibrary.model.LngLat;

import java.util.List;

/**
 * GeoJSON 几何：coordinates 保留原始 JSON，转换后的坐标放在 single（点）、multiple（线）、mMultiple（多边形）
 */
public class GeometryBean {
    private String type;
    /**
     * A JsonElement accepts any nesting depth, from one array for a GeoJSON point to three levels
     * for a polygon.
     */
    private JsonElement coordinates;
    /**
     * transient fields are skipped by Gson and Java serialization, so these stay null after
     * parsing until a setter fills them.
     */
    private transient LngLat single;
    private transient List<LngLat> multiple;
    private transient List<List<LngLat>> mMultiple;

    public String getType() {
        return type;
    }

    public JsonElement getCoordinates() {
        return coordinates;
    }

    public LngLat getSingle() {
        return single;
    }

    public void setSingle(LngLat single) {
        this.single = single;
    }

    public List<LngLat> getMultiple() {
        return multiple;
    }

    public void setMultiple(List<LngLat> multiple) {
        this.multiple = multiple;
    }

    public List<List<LngLat>> getMMultiple() {
        return mMultiple;
    }

    public void setMMultiple(List<List<LngLat>> mMultiple) {
        this.mMultiple = mMultiple;
    }
}
