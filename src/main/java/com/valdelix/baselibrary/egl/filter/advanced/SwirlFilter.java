/*
 * Swirls the picture by rotating the sampling point around the centre, with an angle that grows
 * toward the centre.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 漩涡：中心半径 0.5 内按距离旋转，越靠中心转得越多
 */
public class SwirlFilter extends AFilter {

    /**
     * The angle is 2 * pct² radians, where pct is 1 at the centre and 0 at radius 0.5. At distance
     * 0.25, pct is 0.5 and the angle is 0.5 rad; points at 0.5 or farther are not moved.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec2 p = vCoordinate - 0.5;\n" +
                    "    float d = length(p);\n" +
                    "    if (d < 0.5) {\n" +
                    "        float pct = (0.5 - d) / 0.5;\n" +
                    "        float theta = pct * pct * 2.0;\n" +
                    "        float s = sin(theta);\n" +
                    "        float co = cos(theta);\n" +
                    "        p = vec2(p.x * co - p.y * s, p.x * s + p.y * co);\n" +
                    "    }\n" +
                    "    gl_FragColor = texture2D(uTexture, p + 0.5);\n" +
                    "}\n";

    public SwirlFilter() {
        super(FRAGMENT_SHADER);
    }
}
