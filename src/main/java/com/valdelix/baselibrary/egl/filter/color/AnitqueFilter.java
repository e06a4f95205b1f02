/*
 * Moves each pixel 80% of the way toward a sepia tone built from three weighted dot products of
 * its RGB, keeping alpha.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 复古：八成棕褐色调
 */
public class AnitqueFilter extends AFilter {

    /**
     * White (1,1,1) gives sepia (1.351, 1.203, 0.937). After the 0.8 mix that is (1.281, 1.162,
     * 0.950), and a normalized color buffer clamps red and green to 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "void main() {\n" +
                    "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                    "    vec3 sepia = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),\n" +
                    "            dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n" +
                    "            dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n" +
                    "    gl_FragColor = vec4(mix(c.rgb, sepia, 0.8), c.a);\n" +
                    "}\n";

    public AnitqueFilter() {
        super(FRAGMENT_SHADER);
    }
}
