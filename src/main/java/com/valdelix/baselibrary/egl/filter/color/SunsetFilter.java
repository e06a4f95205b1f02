/*
 * Warms each pixel by scaling red up and green and blue down, then adds a further warm scale whose
 * strength grows with the vertical texture coordinate.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 日落：橙暖色，越往上越浓
 */
public class SunsetFilter extends AFilter {

    /**
     * The extra mix weight runs from 0 at y = 0 to 0.5 at y = 1. At y = 1, red's total factor is
     * 1.15 × (0.5 + 0.55) = 1.2075.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 col = c.rgb * vec3(1.15, 0.95, 0.75);\n" +
                    "    col = mix(col, col * vec3(1.1, 0.85, 0.7), vCoordinate.y * 0.5);\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public SunsetFilter() {
        super(FRAGMENT_SHADER);
    }
}
