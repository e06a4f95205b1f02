/*
 * Names each filter the manager can build; FilterManager maps each constant to a filter class and
 * to a FilterIndex.
 */
package com.valdelix.baselibrary.egl.filter.type;

public enum FilterType {
    NONE,
    SOURCE, ANTIQUE, BLACKWHITE, CALM, COOL, EMERALD, EVERGREEN, FAIRYTALE, HEALTHY, LATTE, NOSTALGIA, ROMANCE, SKETCH, SUNSET,
    SPLITSCREEN,
    NEMUS, GLASSBALL, TOON, PIXELATION, EMBOSS, SWIRL,
    BEAUTY,
    WATERMARK;
    private FilterType() {
    }
}
