/*
 * Pushes each pixel away from its gray to raise saturation, then warms it by scaling red up and
 * blue down, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 健康：提高饱和度，偏暖
 */
public class HealthyFilter extends AFilter {

    /**
     * A mix factor of 1.25 goes past the original color. Red (1,0,0) has l = 0.299 and becomes
     * (1.175, −0.075, −0.075) before the warm scale; a normalized buffer clamps that to (1, 0, 0).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    vec3 col = mix(vec3(l), c.rgb, 1.25) * vec3(1.08, 1.0, 0.95);\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public HealthyFilter() {
        super(FRAGMENT_SHADER);
    }
}
