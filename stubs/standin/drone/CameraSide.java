// Drone stand-in, camera side: stands in for the Hisi camera module, whose commands come on the drone's
// UDP port. Frames both ways, as HisiCommandHelper lays them out: EB 90, sequence, data length n,
// command, n data bytes, XOR of the bytes from the sequence to the last data byte; an answer carries
// the sequence and command it answers. Answers come from a small camera state: the TF card (status
// 0 ok / 1 no card / 2 needs formatting, total and remaining bytes) and the record resolution.
// 46 card info -> status, total, remaining (8 bytes each, big-endian); 17 format -> the card is
// emptied (status 0, remaining = total), answered [0] = 0 ([0] = 1 without a card); 0x1E record
// resolution -> data[0] kept and answered back. Other commands get no answer. Own code.
package standin.drone;

public class CameraSide {

    static final int CMD_FORMAT_SD = 17;
    static final int CMD_RECORD_RESOLUTION = 0x1E;
    static final int CMD_SD_INFO = 46;

    private volatile int cardStatus = 0;
    private volatile long cardTotal = 32L << 30;
    private volatile long cardRemaining = 30L << 30;
    private volatile int recordResolution;

    /**
     * The card the camera holds: status 0 ok / 1 no card / 2 needs formatting, sizes in bytes.
     */
    public void setCard(int status, long total, long remaining) {
        cardStatus = status;
        cardTotal = total;
        cardRemaining = remaining;
    }

    public int getRecordResolution() {
        return recordResolution;
    }

    /**
     * A whole frame with a right check byte.
     */
    static boolean isCameraFrame(byte[] f) {
        return f.length >= 6 && (f[0] & 0xFF) == 0xEB && (f[1] & 0xFF) == 0x90 && f.length == 6 + (f[3] & 0xFF)
                && check(f) == f[f.length - 1];
    }

    /**
     * The answer to one command frame, or null.
     */
    synchronized byte[] onFrame(byte[] f) {
        int cmd = f[4] & 0xFF;
        if (cmd == CMD_SD_INFO) {
            byte[] data = new byte[17];
            data[0] = (byte) cardStatus;
            for (int i = 0; i < 8; i++) {
                data[1 + i] = (byte) (cardTotal >> (56 - 8 * i));
                data[9 + i] = (byte) (cardRemaining >> (56 - 8 * i));
            }
            return frame(f[2], cmd, data);
        } else if (cmd == CMD_FORMAT_SD) {
            if (cardStatus == 1) return frame(f[2], cmd, (byte) 1);
            cardStatus = 0;
            cardRemaining = cardTotal;
            return frame(f[2], cmd, (byte) 0);
        } else if (cmd == CMD_RECORD_RESOLUTION && f.length > 6) {
            recordResolution = f[5] & 0xFF;
            return frame(f[2], cmd, (byte) recordResolution);
        }
        return null;
    }

    private static byte[] frame(byte sequence, int cmd, byte... data) {
        byte[] f = new byte[6 + data.length];
        f[0] = (byte) 0xEB;
        f[1] = (byte) 0x90;
        f[2] = sequence;
        f[3] = (byte) data.length;
        f[4] = (byte) cmd;
        System.arraycopy(data, 0, f, 5, data.length);
        f[f.length - 1] = check(f);
        return f;
    }

    private static byte check(byte[] f) {
        byte check = 0;
        for (int i = 2; i < f.length - 1; i++) check ^= f[i];
        return check;
    }
}
