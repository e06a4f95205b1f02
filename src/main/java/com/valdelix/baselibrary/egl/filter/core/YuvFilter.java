/*
 * Uploads an I420 frame as three one-channel textures and converts them to RGB in the shader.
 * onDrawArraysBegin binds the U and V planes to units 1 and 2, while the Y texture goes through
 * the base drawFrame. Texture coordinates are flipped in Y so a frame stored top row first shows
 * upright in GL.
 */
package com.valdelix.baselibrary.egl.filter.core;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;

import java.nio.ByteBuffer;

/**
 * 输入滤镜：三张单通道纹理（I420 的 Y、U、V）转成 RGB，并把首行在上的帧翻成 GL 方向
 */
public class YuvFilter extends AFilter {

    /**
     * Y is stretched as 1.164 × (Y − 0.0625), and U and V are centered on 0.5. Y = 0.0625 with U =
     * V = 0.5 gives black. Y = 1.0 with neutral chroma gives 1.091 per channel, which is clamped
     * to 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vCoordinate;\n" +
                    "uniform sampler2D uTexture;\n" +
                    "uniform sampler2D uTextureU;\n" +
                    "uniform sampler2D uTextureV;\n" +
                    "void main() {\n" +
                    "    float y = 1.164 * (texture2D(uTexture, vCoordinate).r - 0.0625);\n" +
                    "    float u = texture2D(uTextureU, vCoordinate).r - 0.5;\n" +
                    "    float v = texture2D(uTextureV, vCoordinate).r - 0.5;\n" +
                    "    gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n" +
                    "}\n";

    private final int mTextureULoc;
    private final int mTextureVLoc;
    /**
     * [0] holds Y, [1] holds U and [2] holds V. They are created once here and deleted in release.
     */
    private final int[] mTextures = new int[3];

    public YuvFilter() {
        super(FRAGMENT_SHADER);
        mTextureULoc = GLES20.glGetUniformLocation(mProgram, "uTextureU");
        mTextureVLoc = GLES20.glGetUniformLocation(mProgram, "uTextureV");
        for (int i = 0; i < 3; i++) {
            mTextures[i] = GlUtils.createTexture();
        }
        setCoord(TextureRotationUtils.CubeVertices, TextureRotationUtils.TextureVertices_flipY);
    }

    /**
     * 上传一帧 I420 并画到当前帧缓冲
     */
    public void drawFrame(byte[] i420, int width, int height) {
        // The planes sit back to back. For 640×480, Y is bytes 0 to 307199, U is 76800 bytes at
        // offset 307200, and V is 76800 bytes at offset 384000, so the array needs width × height
        // × 3/2 bytes. slice() makes each buffer start at its plane's first byte.
        int ySize = width * height;
        GlUtils.loadLuminanceTexture(mTextures[0], ByteBuffer.wrap(i420, 0, ySize).slice(), width, height);
        // Chroma planes are half size in each direction; an odd width or height is rounded down by
        // the integer divide.
        GlUtils.loadLuminanceTexture(mTextures[1], ByteBuffer.wrap(i420, ySize, ySize / 4).slice(), width / 2, height / 2);
        GlUtils.loadLuminanceTexture(mTextures[2], ByteBuffer.wrap(i420, ySize + ySize / 4, ySize / 4).slice(), width / 2, height / 2);
        drawFrame(mTextures[0]);
    }

    @Override
    public void onDrawArraysBegin() {
        // Runs before the draw so the shader's U and V samplers point at units 1 and 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
        GLES20.glUniform1i(mTextureULoc, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[2]);
        GLES20.glUniform1i(mTextureVLoc, 2);
        // Leaves unit 0 active again so later texture calls do not land on the V unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        // The three plane textures are deleted before the base release.
        GLES20.glDeleteTextures(3, mTextures, 0);
        super.release();
    }
}
