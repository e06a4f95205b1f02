/*
 * Copies the input texture unchanged. RecordManager uses it to draw the filter output into the
 * encoder's surface.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 原画：直接输出输入纹理
 */
public class DisplayFilter extends AFilter {

    /**
     * No color math here, so the output differs from the input only through the coordinates set on
     * the filter.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
                    "}\n";

    public DisplayFilter() {
        super(FRAGMENT_SHADER);
    }
}
