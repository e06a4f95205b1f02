/*
 * Maps only the features array; Gson skips any other keys in the reply.
 */
package com.sj.baselibrary.remote.model;

import java.util.List;

/**
 * Altitude Angel 地图数据（GeoJSON FeatureCollection）
 */
public class AAMapDataBean {
    private List<FeaturesBean> features;

    public List<FeaturesBean> getFeatures() {
        return features;
    }
}
