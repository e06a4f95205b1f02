/*
 * Draws an emboss effect: each pixel's diagonal luminance gradient is added to mid grey.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 浮雕：斜向卷积加 0.5 的灰度
 */
public class EmbossFilter extends AFilter {

    /**
     * Flat areas give zero, since the weights sum to zero (-2 - 1 - 1 + 1 + 1 + 2), so they show
     * as 0.5 grey; edges push the value lighter or darker.
     */
    private static final String FRAGMENT_SHADER = NEIGHBOUR_LUMINANCE +
            "void main() {\n" +
            "    float e = -2.0 * lum(vec2(-1.0, 1.0)) - lum(vec2(0.0, 1.0)) - lum(vec2(-1.0, 0.0))\n" +
            "            + lum(vec2(1.0, 0.0)) + lum(vec2(0.0, -1.0)) + 2.0 * lum(vec2(1.0, -1.0));\n" +
            "    gl_FragColor = vec4(vec3(e + 0.5), 1.0);\n" +
            "}\n";

    public EmbossFilter() {
        super(FRAGMENT_SHADER);
    }
}
