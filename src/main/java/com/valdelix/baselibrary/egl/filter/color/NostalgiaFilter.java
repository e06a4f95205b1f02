/*
 * Fades color 30% toward gray, warms it toward yellow, then darkens by distance from the texture
 * center, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 怀旧：褪色偏黄，四周压暗
 */
public class NostalgiaFilter extends AFilter {

    /**
     * Vignette: at d ≤ 0.3 the color is untouched. At a corner d ≈ 0.707, smoothstep gives about
     * 0.909, so color is multiplied by 1 − 0.545 ≈ 0.455. From d = 0.8 on, the factor stays at
     * 0.4.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    vec3 col = mix(c.rgb, vec3(l), 0.3) * vec3(1.05, 1.0, 0.8) + vec3(0.05, 0.04, 0.0);\n" +
                    "    float d = distance(vCoordinate, vec2(0.5));\n" +
                    "    col *= 1.0 - smoothstep(0.3, 0.8, d) * 0.6;\n" +
                    "    gl_FragColor = vec4(col, c.a);\n" +
                    "}\n";

    public NostalgiaFilter() {
        super(FRAGMENT_SHADER);
    }
}
