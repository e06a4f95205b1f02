/*
 * Shifts color toward green, then raises it to the power 1.1, which darkens values below 1.0, most
 * of all in the shadows.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 常青：加强绿色，压暗阴影
 */
public class EvergreenFilter extends AFilter {

    /**
     * Mid gray 0.5 becomes about (0.390, 0.544, 0.416): first scaled to (0.425, 0.575, 0.45), then
     * pow 1.1.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 col = pow(c.rgb * vec3(0.85, 1.15, 0.9), vec3(1.1));\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public EvergreenFilter() {
        super(FRAGMENT_SHADER);
    }
}
