/*
 * Smooths skin while keeping edges: each pixel is averaged with eight ring neighbours, weighted by
 * how close their color is, then brightened slightly.
 */
package com.valdelix.baselibrary.egl.filter.beauty;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 美颜：按颜色相近度加权的 8 点平滑（保边磨皮），再略微提亮
 */
public class BeautyFilter extends AFilter {

    /**
     * The sample angles are i × 0.785398 rad for i = 0..7, each 4 texels out. Weight is 1 −
     * min(distance × 4, 1), so a neighbour 0.1 away in RGB counts 0.6, and one 0.25 or more away
     * counts 0, which keeps edges. The average is mixed 80% into the pixel, multiplied by 1.06 and
     * capped at 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec2 uTexelSize;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 sum = c.rgb;\n" +
                    "    float weight = 1.0;\n" +
                    "    for (int i = 0; i < 8; i++) {\n" +
                    "        float a = float(i) * 0.785398;\n" +
                    "        vec3 s = texture2D(uTexture, vCoordinate + vec2(cos(a), sin(a)) * uTexelSize * 4.0).rgb;\n" +
                    "        float w = 1.0 - min(distance(s, c.rgb) * 4.0, 1.0);\n" +
                    "        sum += s * w;\n" +
                    "        weight += w;\n" +
                    "    }\n" +
                    "    vec3 col = mix(c.rgb, sum / weight, 0.8);\n" +
                    "    gl_FragColor = vec4(min(col * 1.06, vec3(1.0)), c.a);\n" +
                    "}\n";

    public BeautyFilter() {
        super(FRAGMENT_SHADER);
    }
}
