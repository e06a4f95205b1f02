/*
 * Makes a lens that refracts the picture inside a circle of radius 0.35 around the centre, with a
 * fake light, and dims everything outside to 40% brightness.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 玻璃球：中间一个折射的球，球内画面倒转，球外压暗
 */
public class GlassBallFilter extends AFilter {

    /**
     * The y offset is scaled by height/width, from the texel sizes, so the lens stays round. At x
     * 0.675 on the centre line, n.x is 0.5, and refraction with ratio 0.71 gives r.x of about
     * -0.16. That samples u of about 0.42, left of centre, which mirrors the image inside the
     * ball.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec2 uTexelSize;\n" +
                    "const float RADIUS = 0.35;\n" +
                    "const float REFRACTION = 0.71;\n" +
                    "void main() {\n" +
                    "    float aspect = uTexelSize.y > 0.0 ? uTexelSize.x / uTexelSize.y : 1.0;\n" +
                    "    vec2 p = vec2(vCoordinate.x, (vCoordinate.y - 0.5) * aspect + 0.5);\n" +
                    "    float d = distance(p, vec2(0.5));\n" +
                    "    if (d > RADIUS) {\n" +
                    "        gl_FragColor = vec4(texture2D(uTexture, vCoordinate).rgb * 0.4, 1.0);\n" +
                    "    } else {\n" +
                    "        vec2 n = (p - 0.5) / RADIUS;\n" +
                    "        vec3 normal = vec3(n, sqrt(1.0 - dot(n, n)));\n" +
                    "        vec3 r = refract(vec3(0.0, 0.0, -1.0), normal, REFRACTION);\n" +
                    "        vec2 uv = clamp(vec2(0.5) + r.xy * 0.5, 0.0, 1.0);\n" +
                    "        float light = clamp(dot(normal, normalize(vec3(-0.5, 0.5, 1.0))), 0.0, 1.0);\n" +
                    "        gl_FragColor = vec4(texture2D(uTexture, uv).rgb * (0.6 + 0.4 * light), 1.0);\n" +
                    "    }\n" +
                    "}\n";

    public GlassBallFilter() {
        super(FRAGMENT_SHADER);
    }
}
