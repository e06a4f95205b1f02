/*
 * Moves each pixel 35% toward a brown-tinted luminance, then compresses and lifts it for a milky,
 * low-contrast look, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 拿铁：奶咖色，低对比
 */
public class LatteFilter extends AFilter {

    /**
     * Black becomes (0.1, 0.08, 0.05). White becomes about (0.95, 0.900, 0.826): tinted to (1,
     * 0.9, 0.75), mixed, scaled by 0.85, then lifted.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    vec3 col = mix(c.rgb, l * vec3(1.0, 0.9, 0.75), 0.35) * 0.85 + vec3(0.1, 0.08, 0.05);\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public LatteFilter() {
        super(FRAGMENT_SHADER);
    }
}
