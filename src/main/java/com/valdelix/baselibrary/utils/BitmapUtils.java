/*
 * Draws a bitmap at a given position, rotated about its own centre.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * 在 (x, y) 处画图，并绕图的中心旋转 rotation 度
     */
    public static void drawRotateBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float rotation, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(x, y);
        // The pivot is the centre after translation, so a 100 x 50 bitmap drawn at (10, 20) turns
        // about (60, 45).
        matrix.postRotate(rotation, x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
