/*
 * Maps luminance onto a dark-green to pale-yellow ramp, then blends in 30% of the original colour.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 森林：按亮度映射为深绿到浅黄的双色调
 */
public class NemusFilter extends AFilter {

    /**
     * Luminance 1 (white) gives the ramp end (0.95, 0.95, 0.75), and after the 30% blend (0.965,
     * 0.965, 0.825); alpha is kept from the source.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    vec3 col = mix(vec3(0.05, 0.2, 0.1), vec3(0.95, 0.95, 0.75), l);\n" +
                    "    gl_FragColor = vec4(mix(col, c.rgb, 0.3), c.a);\n" +
                    "}\n";

    public NemusFilter() {
        super(FRAGMENT_SHADER);
    }
}
