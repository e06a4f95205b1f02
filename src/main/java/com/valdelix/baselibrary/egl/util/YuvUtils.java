/*
 * Converts and resizes I420 frames in plain Java on byte arrays. i420ToBitmap computes each pixel
 * from its own luma and the chroma pair shared by its 2 by 2 block. scaleI420 resizes the three
 * planes separately through scalePlane, halving the dimensions for U and V.
 */
package com.valdelix.baselibrary.egl.util;

import android.graphics.Bitmap;

/**
 * I420（Y 平面，再 U、V 各 1/4）在 Java 里的转换：不依赖 GL
 */
public class YuvUtils {

    /**
     * I420 转 ARGB 位图（BT.601 有限范围）
     */
    public static Bitmap i420ToBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        // For a 4 by 2 frame, U starts at byte 8 and V at byte 10.
        int uOffset = width * height;
        int vOffset = uOffset + uOffset / 4;
        int halfWidth = width / 2;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (data[j * width + i] & 0xFF) - 16;
                // Each chroma sample covers a 2 by 2 block: in an 8-wide frame, pixel (5, 3) reads
                // chroma index 1 * 4 + 2 = 6.
                int c = (j / 2) * halfWidth + i / 2;
                int u = (data[uOffset + c] & 0xFF) - 128;
                int v = (data[vOffset + c] & 0xFF) - 128;
                if (y < 0) y = 0;
                // Fixed-point math: the coefficients are scaled by 1024 and the >> 10 undoes that;
                // results can leave 0..255, hence clamp.
                int r = (1192 * y + 1634 * v) >> 10;
                int g = (1192 * y - 833 * v - 400 * u) >> 10;
                int b = (1192 * y + 2066 * u) >> 10;
                argb[j * width + i] = 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * I420 最近邻缩放到 dst（dstWidth * dstHeight * 3 / 2 字节）
     */
    public static void scaleI420(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight) {
        scalePlane(src, 0, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight);
        // Chroma planes start after the luma plane, with V a further quarter of the luma size
        // later.
        int srcY = srcWidth * srcHeight;
        int dstY = dstWidth * dstHeight;
        scalePlane(src, srcY, srcWidth / 2, srcHeight / 2, dst, dstY, dstWidth / 2, dstHeight / 2);
        scalePlane(src, srcY + srcY / 4, srcWidth / 2, srcHeight / 2, dst, dstY + dstY / 4, dstWidth / 2, dstHeight / 2);
    }

    private static void scalePlane(byte[] src, int srcOff, int sw, int sh, byte[] dst, int dstOff, int dw, int dh) {
        for (int j = 0; j < dh; j++) {
            // Nearest neighbour by integer division: shrinking 720 rows to 360 makes sj = 2 * j,
            // and columns follow the same rule.
            int sj = j * sh / dh;
            for (int i = 0; i < dw; i++) {
                dst[dstOff + j * dw + i] = src[srcOff + sj * sw + i * sw / dw];
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
