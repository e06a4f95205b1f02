/*
 * A filter group with one filter at position 0, the ColorIndex slot. The no-argument constructor
 * starts with FilterType.SOURCE.
 */
package com.valdelix.baselibrary.egl.filter.core;

import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;

/**
 * 默认滤镜组：ColorIndex 位置放一个颜色/特效滤镜
 */
public class DefaultFilterGroup extends AFilterGroup {

    public DefaultFilterGroup() {
        this(FilterType.SOURCE);
    }

    /**
     * Only one filter is added, so changeFilter can replace it only for types that map to
     * ColorIndex.
     */
    public DefaultFilterGroup(FilterType filterType) {
        addFilter(FilterManager.getFilter(filterType));
    }
}
