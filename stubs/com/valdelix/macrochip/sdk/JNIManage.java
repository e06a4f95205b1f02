// Stand-in for the maker's native tracker com.valdelix.macrochip.sdk.JNIManage (no Java exists for
// it). A plain template tracker on the luma plane: the box chosen with follow=true is kept as a
// template and searched for around its last place in each later frame (mean absolute difference);
// a best match worse than LOST_DIFFERENCE means the target is lost. Boxes are in 1280x720 frame
// units, as TrackThread's callers use them. Own code, only the member TrackThread calls.
package com.valdelix.macrochip.sdk;

public class JNIManage {

    private static final float UNIT_WIDTH = 1280f;
    private static final float UNIT_HEIGHT = 720f;
    /**
     * Samples per template side (the template is read every step pixels)
     */
    private static final int TEMPLATE_SAMPLES = 24;
    private static final int LOST_DIFFERENCE = 40;

    private static int[] lastFollowData;
    private static int[] template;
    private static int step;
    private static int boxX, boxY, boxW, boxH;

    /**
     * @param data       frame, luma plane first (width * height bytes)
     * @param resultRect filled with the box found (x, y, w, h), zeros when not following
     * @param follow     whether a target is being followed
     * @param followData the chosen box (x, y, w, h); a new array starts a new target
     * @return true when the target was lost in this frame
     */
    public static synchronized boolean setYUVData(byte[] data, int width, int height, int[] resultRect,
                                                  boolean follow, int[] followData) {
        if (!follow) {
            template = null;
            lastFollowData = null;
            fill(resultRect, 0, 0, 0, 0);
            return false;
        }
        float sx = width / UNIT_WIDTH;
        float sy = height / UNIT_HEIGHT;
        if (template == null || followData != lastFollowData) {
            lastFollowData = followData;
            boxW = clamp(Math.round(followData[2] * sx), 2, width);
            boxH = clamp(Math.round(followData[3] * sy), 2, height);
            boxX = clamp(Math.round(followData[0] * sx), 0, width - boxW);
            boxY = clamp(Math.round(followData[1] * sy), 0, height - boxH);
            step = Math.max(1, Math.max(boxW, boxH) / TEMPLATE_SAMPLES);
            template = sample(data, width, boxX, boxY);
        } else {
            int radius = Math.max(boxW, boxH) / 2 + step;
            int bestDiff = Integer.MAX_VALUE;
            int bestX = boxX, bestY = boxY;
            for (int y = Math.max(0, boxY - radius); y <= Math.min(height - boxH, boxY + radius); y += step) {
                for (int x = Math.max(0, boxX - radius); x <= Math.min(width - boxW, boxX + radius); x += step) {
                    int diff = difference(data, width, x, y, bestDiff);
                    if (diff < bestDiff) {
                        bestDiff = diff;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            if (bestDiff / template.length > LOST_DIFFERENCE) {
                template = null;
                lastFollowData = null;
                fill(resultRect, 0, 0, 0, 0);
                return true;
            }
            boxX = bestX;
            boxY = bestY;
        }
        fill(resultRect, Math.round(boxX / sx), Math.round(boxY / sy), Math.round(boxW / sx), Math.round(boxH / sy));
        return false;
    }

    private static int[] sample(byte[] data, int width, int x0, int y0) {
        int cols = (boxW + step - 1) / step;
        int rows = (boxH + step - 1) / step;
        int[] values = new int[cols * rows];
        int i = 0;
        for (int y = 0; y < boxH; y += step) {
            for (int x = 0; x < boxW; x += step) {
                values[i++] = data[(y0 + y) * width + x0 + x] & 0xFF;
            }
        }
        return values;
    }

    /**
     * Sum of absolute differences to the template; stops once it passes limit.
     */
    private static int difference(byte[] data, int width, int x0, int y0, int limit) {
        int sum = 0;
        int i = 0;
        for (int y = 0; y < boxH && sum < limit; y += step) {
            for (int x = 0; x < boxW; x += step) {
                sum += Math.abs((data[(y0 + y) * width + x0 + x] & 0xFF) - template[i++]);
            }
        }
        return sum;
    }

    private static void fill(int[] rect, int x, int y, int w, int h) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
