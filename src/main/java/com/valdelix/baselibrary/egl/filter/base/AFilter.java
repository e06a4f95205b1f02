/*
 * Provides the shared drawing path for each filter: compile a program, bind a full-quad vertex and
 * texture-coordinate pair, and draw the input texture into whatever framebuffer and viewport are
 * bound. Subclasses usually pass only a fragment shader, optionally built from the shared
 * luminance and Sobel snippets, and can add work through onDrawArraysBegin and onDrawArraysAfter.
 * The input size set by onInputSizeChanged feeds uTexelSize. Uniform changes made outside drawing
 * are queued and run inside the next drawFrame, after the program is in use.
 */
package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * 滤镜基类：一个着色器程序，把输入纹理画到当前帧缓冲。
 * 约定的变量：uMVPMatrix、aPosition、aCoordinate、vCoordinate、uTexture；
 * 片元着色器声明 uTexelSize（一个像素的纹理坐标大小）时自动赋值。
 * 构造和绘制都要在有 GL 上下文的线程；没有上下文时程序为 0，什么也不画。
 */
public abstract class AFilter {

    /**
     * The vertex position is multiplied by uMVPMatrix, which is how setMVPMatrix zooms and shifts
     * the quad; texture coordinates pass through unchanged.
     */
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aCoordinate;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMVPMatrix * aPosition;\n" +
                    "    vCoordinate = aCoordinate.xy;\n" +
                    "}\n";

    /**
     * 片元着色器开头：纹理、像素大小和取相邻像素亮度的 lum(offset)
     */
    protected static final String NEIGHBOUR_LUMINANCE =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform vec2 uTexelSize;\n" +
                    "float lum(vec2 offset) {\n" +
                    "    return dot(texture2D(uTexture, vCoordinate + offset * uTexelSize).rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "}\n";

    /**
     * NEIGHBOUR_LUMINANCE 加上 sobel()：亮度边缘强度
     */
    protected static final String SOBEL_EDGE = NEIGHBOUR_LUMINANCE +
            "float sobel() {\n" +
            "    float tl = lum(vec2(-1.0, 1.0)); float t = lum(vec2(0.0, 1.0)); float tr = lum(vec2(1.0, 1.0));\n" +
            "    float l = lum(vec2(-1.0, 0.0)); float r = lum(vec2(1.0, 0.0));\n" +
            "    float bl = lum(vec2(-1.0, -1.0)); float b = lum(vec2(0.0, -1.0)); float br = lum(vec2(1.0, -1.0));\n" +
            "    float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
            "    float gy = tl + 2.0 * t + tr - bl - 2.0 * b - br;\n" +
            "    return length(vec2(gx, gy));\n" +
            "}\n";

    protected int mProgram;
    protected int mPositionLoc;
    protected int mCoordinateLoc;
    protected int mMVPMatrixLoc;
    protected int mTextureLoc;
    /**
     * -1 when the program has no active uTexelSize, which skips that uniform in drawFrame.
     */
    private int mTexelSizeLoc;

    protected int mImageWidth;
    protected int mImageHeight;
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    /**
     * Starts as identity, so a filter draws the quad unchanged until setMVPMatrix is called.
     */
    private final float[] mMVPMatrix = new float[16];
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    /**
     * Locked on itself, because tasks may be queued from other threads while the GL thread drains
     * them.
     */
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

    public AFilter(String fragment) {
        this(VERTEX_SHADER, fragment);
    }

    public AFilter(String vertex, String fragment) {
        // A failed compile gives program 0; drawFrame then returns without drawing.
        mProgram = GlUtils.createProgram(vertex, fragment);
        mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mCoordinateLoc = GLES20.glGetAttribLocation(mProgram, "aCoordinate");
        mMVPMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTextureLoc = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mTexelSizeLoc = GLES20.glGetUniformLocation(mProgram, "uTexelSize");
        Matrix.setIdentityM(mMVPMatrix, 0);
        // Default full-frame quad and texture coordinates; setCoord can replace them.
        setCoord(TextureRotationUtils.CubeVertices, TextureRotationUtils.TextureVertices);
    }

    /**
     * 输入纹理尺寸
     */
    public void onInputSizeChanged(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * 输出（视口）尺寸
     */
    public void onDisplaySizeChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    public void setCoord(float[] vertexCoord, float[] textureCoord) {
        // New buffers are built on each call, so later changes to the caller's arrays have no
        // effect.
        mVertexBuffer = GlUtils.createFloatBuffer(vertexCoord);
        mTextureBuffer = GlUtils.createFloatBuffer(textureCoord);
    }

    public void setMVPMatrix(float[] matrix) {
        // Copies the first 16 floats; the caller keeps its array.
        System.arraycopy(matrix, 0, mMVPMatrix, 0, 16);
    }

    /**
     * Subclasses can return another texture target; drawFrame binds and unbinds with it.
     */
    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * 把纹理画到当前绑定的帧缓冲和视口
     */
    public void drawFrame(int textureId) {
        if (mProgram == 0) return;
        GLES20.glUseProgram(mProgram);
        mVertexBuffer.position(0);
        // Two floats per vertex and four vertices for the triangle strip, so each coordinate array
        // needs at least 8 floats.
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mCoordinateLoc, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(mCoordinateLoc);
        GLES20.glUniformMatrix4fv(mMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        // Set only when the input size is known: a 1280 x 720 input gives (1/1280, 1/720).
        if (mTexelSizeLoc >= 0 && mImageWidth > 0 && mImageHeight > 0) {
            GLES20.glUniform2f(mTexelSizeLoc, 1.0f / mImageWidth, 1.0f / mImageHeight);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), textureId);
        GLES20.glUniform1i(mTextureLoc, 0);
        onDrawArraysBegin();
        // Queued uniform changes run here, after glUseProgram, so they apply to this program.
        runPendingOnDrawTasks();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();
        GLES20.glDisableVertexAttribArray(mPositionLoc);
        GLES20.glDisableVertexAttribArray(mCoordinateLoc);
        // Unbinds the texture and program, so the next filter starts from a clean state.
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glUseProgram(0);
    }

    /**
     * glDrawArrays 之前：绑定额外纹理、设置每帧变量
     */
    public void onDrawArraysBegin() {
    }

    public void onDrawArraysAfter() {
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    protected void setFloatVec2(final int location, final float[] value) {
        // Cloned so the queued upload uses the value passed now, even if the caller changes the
        // array before the next draw.
        final float[] copy = value.clone();
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, copy, 0));
    }

    /**
     * 变量在程序启用后才能设置，所以排到下一次绘制时执行
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            // Zeroing the program makes later drawFrame calls do nothing.
            mProgram = 0;
        }
        synchronized (mRunOnDraw) {
            // Drops queued uniform tasks, since their program no longer exists.
            mRunOnDraw.clear();
        }
    }
}
