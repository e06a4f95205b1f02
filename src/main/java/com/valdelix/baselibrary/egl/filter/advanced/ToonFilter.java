package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 卡通：边缘描黑，颜色分成 8 级
 */
public class ToonFilter extends AFilter {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec2 uTexelSize;\n" +
                    "float lum(vec2 offset) {\n" +
                    "    return dot(texture2D(uTexture, vCoordinate + offset * uTexelSize).rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "}\n" +
                    "float sobel() {\n" +
                    "    float tl = lum(vec2(-1.0, 1.0)); float t = lum(vec2(0.0, 1.0)); float tr = lum(vec2(1.0, 1.0));\n" +
                    "    float l = lum(vec2(-1.0, 0.0)); float r = lum(vec2(1.0, 0.0));\n" +
                    "    float bl = lum(vec2(-1.0, -1.0)); float b = lum(vec2(0.0, -1.0)); float br = lum(vec2(1.0, -1.0));\n" +
                    "    float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
                    "    float gy = tl + 2.0 * t + tr - bl - 2.0 * b - br;\n" +
                    "    return length(vec2(gx, gy));\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 q = floor(c.rgb * 8.0 + 0.5) / 8.0;\n" +
                    "    gl_FragColor = vec4(sobel() > 0.25 ? vec3(0.0) : q, 1.0);\n" +
                    "}\n";

    public ToonFilter() {
        super(FRAGMENT_SHADER);
    }
}
