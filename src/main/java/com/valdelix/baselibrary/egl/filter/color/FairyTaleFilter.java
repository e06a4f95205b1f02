/*
 * Moves each pixel 15% toward a pinkish white, then squeezes the range so blacks lift and contrast
 * drops, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 童话：提亮、降低对比，带一点粉紫
 */
public class FairyTaleFilter extends AFilter {

    /**
     * Black becomes (0.235, 0.2215, 0.235) and white about (1.0, 0.9865, 1.0), so the output never
     * drops below 0.1.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 col = mix(c.rgb, vec3(1.0, 0.9, 1.0), 0.15) * 0.9 + 0.1;\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public FairyTaleFilter() {
        super(FRAGMENT_SHADER);
    }
}
