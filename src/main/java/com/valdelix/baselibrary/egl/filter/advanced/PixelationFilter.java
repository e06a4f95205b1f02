/*
 * Pixelates the image by sampling one colour at the centre of each 12 by 12 texel block.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 马赛克：12 像素一块，取块中心颜色
 */
public class PixelationFilter extends AFilter {

    /**
     * Depends on uTexelSize, so the input size must be set. For width 1200, a block is 0.01 wide:
     * x 0.237 falls in block 23 and samples 0.235.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec2 uTexelSize;\n" +
                    "void main() {\n" +
                    "    vec2 size = uTexelSize * 12.0;\n" +
                    "    vec2 uv = (floor(vCoordinate / size) + 0.5) * size;\n" +
                    "    gl_FragColor = texture2D(uTexture, uv);\n" +
                    "}\n";

    public PixelationFilter() {
        super(FRAGMENT_SHADER);
    }
}
