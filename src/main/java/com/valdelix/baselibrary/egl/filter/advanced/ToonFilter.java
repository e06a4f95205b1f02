/*
 * Gives a cartoon look by turning strong Sobel edges black and posterizing the colours.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 卡通：边缘描黑，颜色分成 8 级
 */
public class ToonFilter extends AFilter {

    /**
     * Each channel is rounded to the nearest eighth, so 0.3 becomes 2/8 = 0.25; pixels with an
     * edge strength above 0.25 become black, and alpha is forced to 1.
     */
    private static final String FRAGMENT_SHADER = SOBEL_EDGE +
            "void main() {\n" +
            "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
            "    vec3 q = floor(c.rgb * 8.0 + 0.5) / 8.0;\n" +
            "    gl_FragColor = vec4(sobel() > 0.25 ? vec3(0.0) : q, 1.0);\n" +
            "}\n";

    public ToonFilter() {
        super(FRAGMENT_SHADER);
    }
}
