/*
 * Weakens red, strengthens and lifts green, and lifts blue, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 翡翠：偏青绿
 */
public class EmeraldFilter extends AFilter {

    /**
     * Black becomes (0, 0.03, 0.05). Mid gray 0.5 becomes (0.4, 0.58, 0.55).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    gl_FragColor = vec4(c.r * 0.8, c.g * 1.1 + 0.03, c.b + 0.05, c.a);\n" +
                    "}\n";

    public EmeraldFilter() {
        super(FRAGMENT_SHADER);
    }
}
