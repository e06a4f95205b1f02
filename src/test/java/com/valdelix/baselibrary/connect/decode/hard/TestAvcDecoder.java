package com.valdelix.baselibrary.connect.decode.hard;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Robolectric has no H.264 decoder: this registers one for "video/avc" with Robolectric's MediaCodec shadow. For each
 * input frame it writes an I420 picture of the configured size whose Y plane holds the frame's last NAL type (5 = IDR,
 * 1 = P) and whose U/V planes hold 128. Call register() before the decoder is created.
 */
public final class TestAvcDecoder implements ShadowMediaCodec.CodecConfig.Codec {

    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 480;
    private int width;
    private int height;

    private TestAvcDecoder() {
    }

    public static void register() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                256 * 1024, MAX_WIDTH * MAX_HEIGHT * 3 / 2, new TestAvcDecoder()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        byte type = 0;
        for (int i = in.position(); i + 3 < in.limit(); i++) {
            if (in.get(i) == 0 && in.get(i + 1) == 0 && in.get(i + 2) == 1) type = (byte) (in.get(i + 3) & 0x1F);
        }
        in.position(in.limit());
        if (type == 0) return;
        for (int i = 0; i < width * height; i++) out.put(type);
        for (int i = 0; i < width * height / 2; i++) out.put((byte) 128);
    }
}
