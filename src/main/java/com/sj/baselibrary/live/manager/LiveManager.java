/*
 * Pushes rendered frames to the live service while a stream id is set. start stores the id, and
 * stop clears it and closes the stream. onDrawFrame, called on the GL thread, reads the given
 * texture through an offscreen framebuffer into RGBA bytes and pushes them. The id is volatile and
 * copied once per call, so a stop from another thread takes effect at the next frame, and a failed
 * push stops the stream.
 */
package com.sj.baselibrary.live.manager;

import android.opengl.GLES20;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;

import standin.live.LiveServiceStandIn;

/**
 * 直播推流: 登录拿到流 id 后开始, 每次画面渲染把纹理读出来推到直播服务。
 */
public class LiveManager {

    private static LiveManager instance;

    private volatile String liveStreamId;
    /**
     * Created lazily on the GL thread and reused; it belongs to the GL context that was current
     * when it was generated.
     */
    private int frameBuffer;
    private ByteBuffer pixels;

    private LiveManager() {
    }

    public static synchronized LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManager();
        }
        return instance;
    }

    public void start(String liveStreamId) {
        LogUtils.i("开始直播 " + liveStreamId);
        this.liveStreamId = liveStreamId;
    }

    public void stop() {
        // The id is cleared before closing, so a frame drawn concurrently sees null and skips
        // pushing.
        String id = liveStreamId;
        liveStreamId = null;
        if (id != null) {
            LiveServiceStandIn.close(id);
            LogUtils.i("停止直播 " + id);
        }
    }

    public boolean isLiveStarted() {
        return liveStreamId != null;
    }

    /**
     * GL 线程: 读出渲染好的纹理 (RGBA) 推流
     */
    public void onDrawFrame(int textureId, int width, int height) {
        String id = liveStreamId;
        if (id == null || width <= 0 || height <= 0) {
            return;
        }
        if (frameBuffer == 0) {
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            frameBuffer = fb[0];
        }
        // Reallocated only when the size changes: 1280×720 needs 1280 × 720 × 4 = 3,686,400 bytes.
        if (pixels == null || pixels.capacity() != width * height * 4) {
            pixels = ByteBuffer.allocateDirect(width * height * 4);
        }
        // Resets the position to 0, so glReadPixels fills the buffer from the start and get reads
        // from the start.
        pixels.clear();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // Attaching the texture as the colour buffer makes glReadPixels read that texture instead
        // of the screen.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Rebinds the default framebuffer so later drawing goes to the screen again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Rows are in GL order, bottom row first, exactly as glReadPixels wrote them.
        byte[] rgba = new byte[width * height * 4];
        pixels.get(rgba);
        if (!LiveServiceStandIn.push(id, rgba, width, height)) {
            LogUtils.e("推流失败 " + id);
            stop();
        }
    }
}
