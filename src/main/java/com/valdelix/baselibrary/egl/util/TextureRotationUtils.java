/*
 * Static coordinate tables and generators for drawing a quad as a four-vertex triangle strip.
 * Vertex and texture arrays list the same corners in the same order, with two floats per corner.
 */
package com.valdelix.baselibrary.egl.util;

/**
 * 顶点与纹理坐标（GL_TRIANGLE_STRIP：左下、右下、左上、右上）。
 * 滤镜链里的纹理以左下为原点，所以 TextureVertices 直接铺满画面。
 */
public class TextureRotationUtils {

    public static final float[] CubeVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * 上下翻转：把第一行在上的 YUV 帧画进 FBO 时用
     */
    public static final float[] TextureVertices_flipY = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * 纹理坐标：可旋转 180°，并只取中间 widthFraction 宽度（1 = 全部）
     */
    public static float[] getTextureCoord(boolean rotate180, float widthFraction) {
        // widthFraction 0.5 gives left 0.25 and right 0.75, which samples the middle half of the
        // texture.
        float left = 0.5f - widthFraction / 2;
        float right = 0.5f + widthFraction / 2;
        if (rotate180) {
            // Rotation swaps both axes: the first vertex, bottom-left, samples the top-right
            // corner.
            return new float[]{right, 1.0f, left, 1.0f, right, 0.0f, left, 0.0f};
        }
        return new float[]{left, 0.0f, right, 0.0f, left, 1.0f, right, 1.0f};
    }

    /**
     * 顶点坐标：水平方向只占中间 widthFraction 宽度（1 = 铺满）
     */
    public static float[] getVertexCoord(float widthFraction) {
        // A fraction of 0.5 spans x from -0.5 to 0.5, half the viewport width, centered.
        return new float[]{-widthFraction, -1.0f, widthFraction, -1.0f, -widthFraction, 1.0f, widthFraction, 1.0f};
    }
}
