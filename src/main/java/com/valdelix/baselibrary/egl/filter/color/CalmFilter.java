/*
 * Pulls each pixel 40% toward its own gray, darkens it by 10% and adds a small blue-leaning lift,
 * keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 平静：降低饱和度，偏冷蓝
 */
public class CalmFilter extends AFilter {

    /**
     * White becomes (0.92, 0.95, 1.0) and black becomes (0.02, 0.05, 0.1), so even black keeps a
     * blue cast.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    vec3 col = mix(vec3(l), c.rgb, 0.6) * 0.9 + vec3(0.02, 0.05, 0.1);\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public CalmFilter() {
        super(FRAGMENT_SHADER);
    }
}
