/*
 * Gives each slot in a filter group an integer position.
 */
package com.valdelix.baselibrary.egl.filter.type;

/**
 * 滤镜在滤镜组里的位置。NoneIndex 表示不放进滤镜组（不更换）。
 */
public enum FilterIndex {
    /**
     * −1 fails AFilterGroup's bounds checks, so changeFilter returns false and getFilter returns
     * null.
     */
    NoneIndex(-1),
    ColorIndex(0);

    private final int index;

    FilterIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
