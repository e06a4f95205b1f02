/*
 * Draws 1 minus the shared sobel() result as an opaque gray, so a zero result gives white.
 */
package com.valdelix.baselibrary.egl.filter.color;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * 素描：亮度边缘检测（Sobel），白底黑线
 */
public class SketchFilter extends AFilter {

    private static final String FRAGMENT_SHADER = SOBEL_EDGE +
            "void main() {\n" +
            "    gl_FragColor = vec4(vec3(1.0 - sobel()), 1.0);\n" +
            "}\n";

    public SketchFilter() {
        super(FRAGMENT_SHADER);
    }
}
