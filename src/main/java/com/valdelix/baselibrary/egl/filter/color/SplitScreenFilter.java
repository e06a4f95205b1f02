/*
 * Tiles the whole input twice in each direction, giving four shrunken copies.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 分屏：2x2 四宫格
 */
public class SplitScreenFilter extends AFilter {

    /**
     * fract(coord × 2) maps coordinate 0.75 to 0.5 and 0.25 to 0.5 too, so each quarter of the
     * output reads the full texture range.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(uTexture, fract(vCoordinate * 2.0));\n" +
                    "}\n";

    public SplitScreenFilter() {
        super(FRAGMENT_SHADER);
    }
}
