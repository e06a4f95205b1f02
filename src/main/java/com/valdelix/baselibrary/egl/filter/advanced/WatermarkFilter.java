/*
 * Draws an image loaded from the app's assets over each frame as a watermark. The fragment shader
 * flips the frame's y coordinate, maps each pixel into the watermark's rectangle, and blends the
 * watermark colour by its own alpha times a global alpha. The rectangle's position and size are
 * fractions of the display. The constructor looks up the uniform locations and uploads the bitmap
 * as a texture. The size is computed at the first draw from the image and display sizes held by
 * the base filter. Each draw binds the watermark to texture unit 1, and release deletes that
 * texture before the base release.
 */
package com.valdelix.baselibrary.egl.filter.advanced;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;

public class WatermarkFilter extends AFilter {

    private int mWatermarkTextureId;
    /**
     * Top-left corner of the watermark, as fractions of the frame in the shader's y-flipped
     * coordinate space; 0.01 puts it 1% in from each edge.
     */
    private float[] mWatermarkPosition = {0.01f, 0.01f};
    /**
     * Watermark width and height in the same fractional units; a zero width means the size has not
     * been computed yet, which setWatermarkSize checks before doing any work.
     */
    private float[] mWatermarkSize = {0.0f, 0.0f};
    private int mWatermarkTextureLoc;
    private float mBitmapWidth;
    private float mBitmapHeight;
    private int mWatermarkPositionLoc;
    private int mWatermarkSizeLoc;
    private int mWatermarkAlphaLoc;
    /**
     * Fraction of the image width the watermark should span; for an image 1080 wide this gives a
     * target width of 1080 * 0.20 = 216.
     */
    private float mWatermarkSizeWidth = 0.20f;
    private float mWatermarkAlpha = 1f;


    /**
     * Worked example with position (0.01, 0.01) and size (0.2, 0.1): the flipped point (0.11,
     * 0.06) gives watermarkCoord ((0.11-0.01)/0.2, (0.06-0.01)/0.1) = (0.5, 0.5), so it samples
     * the watermark's centre. Points whose watermarkCoord falls outside [0,1] keep the original
     * colour. Because the mix weight is the bitmap's alpha times uWatermarkAlpha, fully
     * transparent watermark pixels leave the frame unchanged.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform sampler2D uWatermarkTexture;\n" + // 水印纹理
                    "uniform vec2 uWatermarkPosition;\n" +    // 水印位置
                    "uniform vec2 uWatermarkSize;\n" +        // 水印大小
                    "uniform float uWatermarkAlpha;\n" +
                    "void main() {\n" +
                    "    vec4 color = texture2D(uTexture, vCoordinate);\n" + // 原始纹理
                    "    vec2 flippedCoordinate = vec2(vCoordinate.x, 1.0 - vCoordinate.y);\n" +
                    "    vec2 watermarkCoord = (flippedCoordinate - uWatermarkPosition) / uWatermarkSize;\n" + // 计算水印坐标
                    "    if (watermarkCoord.x >= 0.0 && watermarkCoord.x <= 1.0 && watermarkCoord.y >= 0.0 && watermarkCoord.y <= 1.0) {\n" +
                    "        vec4 watermarkColor = texture2D(uWatermarkTexture, watermarkCoord);\n" + // 水印纹理
                    "        color = mix(color, watermarkColor, watermarkColor.a * uWatermarkAlpha);\n" + // 混合原始纹理和水印
                    "    }\n" +
                    "    gl_FragColor = color;\n" +
                    "}\n";

    public WatermarkFilter() {
        this("uniform mat4 uMVPMatrix;                                           \n" +
                        "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aCoordinate;                                \n" +
                        "varying vec2 vCoordinate;                                  \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                        "    vCoordinate =aCoordinate.xy;                           \n" +
                        "}                                                          \n",
                FRAGMENT_SHADER);
    }

    /**
     * Uniform locations are read from mProgram after the base constructor has run. Both these
     * lookups and createTexture call GL functions, so a GL context must be current on the calling
     * thread.
     */
    public WatermarkFilter(String vertex, String fragment) {
        super(vertex, fragment);
        mWatermarkTextureLoc = GLES20.glGetUniformLocation(mProgram, "uWatermarkTexture");
        mWatermarkPositionLoc = GLES20.glGetUniformLocation(mProgram, "uWatermarkPosition");
        mWatermarkSizeLoc = GLES20.glGetUniformLocation(mProgram, "uWatermarkSize");
        mWatermarkAlphaLoc = GLES20.glGetUniformLocation(mProgram, "uWatermarkAlpha");

        createTexture();

    }


    /**
     * The bitmap's width and height are kept so that setWatermarkSize can preserve its aspect
     * ratio; after the texture upload, the default position and full alpha are applied.
     */
    private void createTexture() {
        Bitmap bitmap = GlUtils.getImageFromAssetsFile(BaseApplication.getInstance(), "filters/ic_watermark_hisi.png");
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();


        mWatermarkTextureId = GlUtils.createTextureFromBitmap(bitmap);


        setWatermarkPosition(0.01f, 0.01f);
        setWatermarkAlpha(1.0f);
    }

    public void setWatermarkPosition(float leftX, float topY) {
        mWatermarkPosition[0] = leftX;
        mWatermarkPosition[1] = topY;
        setFloatVec2(mWatermarkPositionLoc, mWatermarkPosition);
    }

    // Computed once, the first time a frame is drawn
    private void setWatermarkSize(float watermarkSize) {
        // The early return keeps the size fixed after the first successful computation, so later
        // changes to the display or image size are not picked up.
        if( this.mWatermarkSize[0] != 0.0f) return;
        float targetWidth = mImageWidth * watermarkSize;
        // Example: a 200x100 bitmap at a target width of 216 gives a height of 100/200 * 216 =
        // 108. On a 1080x1920 display the size then becomes (216/1080, 108/1920) = (0.2, 0.05625).
        float targetHeight = mBitmapHeight/mBitmapWidth * targetWidth;
        float displayWidth = mDisplayWidth;
        float displayHeight = mDisplayHeight;
        // With a negative display dimension nothing is stored, so the width stays zero and the
        // next draw tries again.
        if (!(displayWidth < 0.0f) && !(displayHeight < 0.0f)) {
            mWatermarkSize[0] = targetWidth / displayWidth;
            mWatermarkSize[1] = targetHeight / displayHeight;
            setFloatVec2(mWatermarkSizeLoc, mWatermarkSize);
        }
    }

    /**
     * The parameter shadows the field, so the field must be written through this.
     */
    public void setWatermarkAlpha(float mWatermarkAlpha) {
        this.mWatermarkAlpha = mWatermarkAlpha;
        setFloat(this.mWatermarkAlphaLoc, mWatermarkAlpha);
    }

    @Override
    public void onDrawArraysBegin() {
        super.onDrawArraysBegin();
        setWatermarkSize(this.mWatermarkSizeWidth);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureType(), mWatermarkTextureId);
        GLES20.glUniform1i(mWatermarkTextureLoc, 1);
    }

    @Override
    public void release() {
        int[] textures = new int[1];
        textures[0] = mWatermarkTextureId;
        GLES20.glDeleteTextures(1, textures, 0);

        super.release();
    }


}
