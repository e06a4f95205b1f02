/*
 * Replaces each pixel with its weighted luminance on all three channels, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 黑白：按亮度输出灰度
 */
public class BlackWhiteFilter extends AFilter {

    /**
     * Pure red (1,0,0) gives l = 0.299, so it comes out as gray (0.299, 0.299, 0.299).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    gl_FragColor = vec4(vec3(l), c.a);\n" +
                    "}\n";

    public BlackWhiteFilter() {
        super(FRAGMENT_SHADER);
    }
}
