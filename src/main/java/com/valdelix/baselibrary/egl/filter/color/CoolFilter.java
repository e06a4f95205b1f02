/*
 * Scales red down and blue up per channel, keeping green and alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 冷色：减红加蓝
 */
public class CoolFilter extends AFilter {

    /**
     * Mid gray 0.5 becomes (0.45, 0.5, 0.575). A blue above about 0.87 passes 1.0 and is clamped
     * by a normalized color buffer.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    gl_FragColor = vec4(c.rgb * vec3(0.9, 1.0, 1.15), c.a);\n" +
                    "}\n";

    public CoolFilter() {
        super(FRAGMENT_SHADER);
    }
}
