package com.sj.baselibrary.hisi;

/**
 * 海思相机命令. Every frame, command and answer alike: [0..1] sync 0xEB 0x90, [2] sequence,
 * [3] data length n, [4] command, [5..5+n) data, then the XOR of bytes 2..4+n.
 * The answer carries the command it answers; SendDataManager resends until it comes.
 */
public class HisiCommandHelper {

    static final byte SYNC_1 = (byte) 0xEB;
    static final byte SYNC_2 = (byte) 0x90;
    /**
     * sync(2) + sequence + length + command + check
     */
    static final int FRAME_OVERHEAD = 6;

    public static final int CMD_PHOTO_SINGLE = 1;
    public static final int CMD_RECORD_PHOTO = 2;
    public static final int CMD_RECORD = 3;
    /**
     * 录像分辨率, answered with: [0] the value set (ControlHyActivity stores it)
     */
    public static final int CMD_RECORD_RESOLUTION = 0x1E;
    /**
     * 格式化 SD 卡, answered when done: data [0] = 0
     */
    public static final int CMD_FORMAT_SD = 17;
    /**
     * SD 卡信息, answered with: [0] 0 ok / 1 no card / 2 needs formatting, [1..8] total bytes,
     * [9..16] remaining bytes (big-endian)
     */
    public static final int CMD_SD_INFO = 46;

    private static int sequence = 0;

    /**
     * 拍照
     */
    public static void photoSingle(int seq) {
        send(CMD_PHOTO_SINGLE, (byte) seq);
    }

    /**
     * 录像中拍照
     */
    public static void recordPhoto(int seq) {
        send(CMD_RECORD_PHOTO, (byte) seq);
    }

    /**
     * 开始 / 停止录像
     */
    public static void record(boolean start) {
        send(CMD_RECORD, (byte) (start ? 1 : 0));
    }

    public static void getSDInfo() {
        send(CMD_SD_INFO);
    }

    public static void formatSD() {
        send(CMD_FORMAT_SD);
    }

    /**
     * 录像分辨率 (the value the settings pick for the sensor)
     */
    public static void recordResolution(int resolution) {
        send(CMD_RECORD_RESOLUTION, (byte) resolution);
    }

    private static void send(int cmd, byte... data) {
        SendDataManager.getInstance().send(cmd, frame(cmd, data));
    }

    /**
     * 组帧
     */
    public static synchronized byte[] frame(int cmd, byte... data) {
        byte[] frame = new byte[FRAME_OVERHEAD + data.length];
        frame[0] = SYNC_1;
        frame[1] = SYNC_2;
        sequence = (sequence + 1) & 0xFF;
        frame[2] = (byte) sequence;
        frame[3] = (byte) data.length;
        frame[4] = (byte) cmd;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 1] = check(frame, 2, frame.length - 1);
        return frame;
    }

    /**
     * XOR of data[from..to)
     */
    static byte check(byte[] data, int from, int to) {
        byte check = 0;
        for (int i = from; i < to; i++) {
            check ^= data[i];
        }
        return check;
    }
}
