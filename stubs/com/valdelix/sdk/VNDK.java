// Stand-in for the maker's native library com.valdelix.sdk.VNDK (no Java exists for it): it demuxes
// the USB stream framed as UsbWriteCommands writes it and records the raw video stream to a file.
// Own Java code, only the members the app calls.
//
// USB framing (11-byte header, then the payload): [0..2] FF 56 53, [3..4] sequence and [5..6]
// payload length (both little-endian, as ObjectUtils.intTo2Bytes writes them), [7] type (cmd),
// [8] port, [9] XOR of the payload, [10] unused. Bytes before a marker are skipped; a frame whose
// check byte is wrong is dropped by skipping its marker and searching again; an incomplete frame
// waits for more bytes.
package com.valdelix.sdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class VNDK {

    private static final int HEAD_LENGTH = 11;

    private static final Object usbLock = new Object();
    private static byte[] usbBuffer = new byte[0];
    private static int usbLength;
    private static boolean usbCreated;

    private static final Object recordLock = new Object();
    private static OutputStream videoOut;
    private static OutputStream audioOut;

    public static void createUsbStream() {
        synchronized (usbLock) {
            usbBuffer = new byte[64 * 1024];
            usbLength = 0;
            usbCreated = true;
        }
    }

    public static void releaseUsbStream() {
        synchronized (usbLock) {
            usbCreated = false;
            usbBuffer = new byte[0];
            usbLength = 0;
        }
    }

    /**
     * Appends the first length bytes of data to the stream buffer.
     */
    public static void addUsbStream(byte[] data, int length) {
        synchronized (usbLock) {
            if (!usbCreated) {
                return;
            }
            if (usbLength + length > usbBuffer.length) {
                usbBuffer = Arrays.copyOf(usbBuffer, Math.max(usbBuffer.length * 2, usbLength + length));
            }
            System.arraycopy(data, 0, usbBuffer, usbLength, length);
            usbLength += length;
        }
    }

    /**
     * Takes the next whole frame off the buffer: returns its payload and fills header with
     * [0] sequence, [1] payload length, [2] type; null while no whole frame is buffered.
     */
    public static byte[] getUsbOneFrame(int[] header) {
        synchronized (usbLock) {
            int pos = 0;
            byte[] frame = null;
            while (frame == null) {
                pos = findMarker(pos);
                if (pos < 0 || usbLength - pos < HEAD_LENGTH) {
                    break;
                }
                int length = (usbBuffer[pos + 5] & 0xFF) | (usbBuffer[pos + 6] & 0xFF) << 8;
                if (usbLength - pos < HEAD_LENGTH + length) {
                    break;
                }
                byte check = 0;
                for (int i = 0; i < length; i++) {
                    check ^= usbBuffer[pos + HEAD_LENGTH + i];
                }
                if (check != usbBuffer[pos + 9]) {
                    pos += 3;
                    continue;
                }
                header[0] = (usbBuffer[pos + 3] & 0xFF) | (usbBuffer[pos + 4] & 0xFF) << 8;
                header[1] = length;
                header[2] = usbBuffer[pos + 7] & 0xFF;
                frame = Arrays.copyOfRange(usbBuffer, pos + HEAD_LENGTH, pos + HEAD_LENGTH + length);
                pos += HEAD_LENGTH + length;
            }
            // Everything before pos has been used or skipped; a partial marker at the end stays.
            int keep = pos < 0 ? Math.min(usbLength, 2) : usbLength - pos;
            System.arraycopy(usbBuffer, usbLength - keep, usbBuffer, 0, keep);
            usbLength = keep;
            return frame;
        }
    }

    private static int findMarker(int from) {
        for (int i = from; i + 2 < usbLength; i++) {
            if (usbBuffer[i] == (byte) 0xFF && usbBuffer[i + 1] == 0x56 && usbBuffer[i + 2] == 0x53) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts writing the raw stream to path (audio PCM, when enabled, to path + ".pcm").
     *
     * @return 1 on success, -1 when already recording, -2 when the file can't be opened
     */
    public static int startRecordVideo(boolean enableAudio, int streamType, String path, int width, int height) {
        synchronized (recordLock) {
            if (videoOut != null) {
                return -1;
            }
            try {
                videoOut = new FileOutputStream(path);
                audioOut = enableAudio ? new FileOutputStream(path + ".pcm") : null;
                return 1;
            } catch (IOException e) {
                closeQuietly();
                return -2;
            }
        }
    }

    public static void commitVideoStream(byte[] data, int offset, int length, int frameRate) {
        synchronized (recordLock) {
            write(videoOut, data, offset, length);
        }
    }

    public static void commitAudioStream(byte[] pcm, int offset, int length) {
        synchronized (recordLock) {
            write(audioOut, pcm, offset, length);
        }
    }

    /**
     * @return 1 when a recording was closed, -1 when none was running
     */
    public static int stopRecordVideo() {
        synchronized (recordLock) {
            if (videoOut == null) {
                return -1;
            }
            closeQuietly();
            return 1;
        }
    }

    private static void write(OutputStream out, byte[] data, int offset, int length) {
        if (out == null) {
            return;
        }
        try {
            out.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void closeQuietly() {
        for (OutputStream out : new OutputStream[]{videoOut, audioOut}) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        videoOut = null;
        audioOut = null;
    }
}
