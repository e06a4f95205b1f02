/*
 * Boosts red, trims green and adds a small red and blue offset for a pink cast, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 浪漫：偏粉红
 */
public class RomanceFilter extends AFilter {

    /**
     * Mid gray 0.5 becomes (0.61, 0.475, 0.53). Black becomes (0.06, 0.0, 0.03).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    gl_FragColor = vec4(c.rgb * vec3(1.1, 0.95, 1.0) + vec3(0.06, 0.0, 0.03), c.a);\n" +
                    "}\n";

    public RomanceFilter() {
        super(FRAGMENT_SHADER);
    }
}
