/*
 * Static OpenGL ES 2.0 helpers that all act on whatever context is current on the calling thread.
 * Shader and program creation report failure as 0 and log the driver's info log. Textures come
 * from createTexture with linear filtering and edge clamping, and the upload helpers rely on it
 * leaving that texture bound. createFrameBuffer and deleteFrameBuffer share a two-element array
 * holding the framebuffer id and then the texture id. readPixels turns whatever framebuffer is
 * bound into an upright Bitmap.
 */
package com.valdelix.baselibrary.egl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 工具：着色器、纹理、FBO、读像素。须在有当前 GL 上下文的线程调用。
 */
public class GlUtils {

    /**
     * 没有纹理（没有 GL 时交给录像的纹理 id）
     */
    public static final int NO_TEXTURE = -1;

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Each float takes four bytes in native byte order, as GL expects for client arrays;
        // position is reset to 0 after the put so GL reads from the first coordinate.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // 0 is GL's invalid shader name and doubles as the failure value for callers.
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogUtils.e("shader compile failed", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * @return 程序 id，失败返回 0
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Either shader failing makes the whole program fail with 0.
        if (vertex == 0 || fragment == 0) return 0;
        int program = GLES20.glCreateProgram();
        if (program == 0) return 0;
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Shaders are deleted right after linking; GL keeps them while attached, so they go away
        // together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] != GLES20.GL_TRUE) {
            LogUtils.e("program link failed", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * 线性过滤、边缘截取的 2D 纹理
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The texture is left bound on return; createTextureFromBitmap and createFrameBuffer
        // upload into it without binding again.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * 上传单通道平面（YUV 的一个分量）
     */
    public static void loadLuminanceTexture(int texture, ByteBuffer data, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows of a one-byte plane need not start on 4-byte boundaries; with the default alignment
        // of 4, a 683-pixel-wide plane would be read as padded rows and come out skewed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }

    public static int createTextureFromBitmap(Bitmap bitmap) {
        int texture = createTexture();
        // Uploads into the texture that createTexture left bound, with format and type taken from
        // the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /**
     * @return 资源里的图片，读不到返回 null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            // decodeStream itself returns null for data it cannot decode, so null here covers both
            // a missing file and an unreadable image.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtils.e("read asset failed", fileName, e.getMessage());
            return null;
        }
    }

    /**
     * @return {帧缓冲 id, 颜色纹理 id}
     */
    public static int[] createFrameBuffer(int width, int height) {
        int texture = createTexture();
        // Null data only allocates width by height RGBA storage to serve as the color attachment.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // The default framebuffer and no texture are bound again so later draws do not land in the
        // new buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new int[]{frameBuffers[0], texture};
    }

    public static void deleteFrameBuffer(int[] frameBuffer) {
        // Expects the array from createFrameBuffer: index 0 is the framebuffer and index 1 is its
        // color texture.
        if (frameBuffer == null) return;
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer[0]}, 0);
        GLES20.glDeleteTextures(1, new int[]{frameBuffer[1]}, 0);
    }

    /**
     * 读当前帧缓冲为 Bitmap（GL 行序自下而上，这里翻回正向）
     */
    public static Bitmap readPixels(int width, int height) {
        // Four bytes per RGBA pixel, so 1280 by 720 needs 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        // ARGB_8888 is laid out as RGBA bytes in memory, so the read bytes are copied in without
        // conversion.
        bitmap.copyPixelsFromBuffer(buffer);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        // Scaling y by -1 mirrors the rows, which turns GL's bottom-up order upright.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        // createBitmap can return the source itself, so the intermediate is recycled only when a
        // new bitmap came back.
        if (result != bitmap) bitmap.recycle();
        return result;
    }
}
