// Drone stand-in, upgrade side: stands in for the HackFly flight controller's firmware loader and the
// gimbal's firmware loader. HackFly (frames the app writes on TCP): request 68 7E (name, version, size,
// 16-bit check) -> 58 FE reply with status 1 accepted / 3 same version / 4 other model; pages 68 7D
// (page number, 64 bytes, xor) -> 58 FD asking for the next page; after the last page the image is
// checked (16-bit sum of its bytes = the announced check, the rule the placeholder firmware files
// follow) -> 58 FE status 0 success / 6 check error; a page without a request -> status 7.
// Gimbal: pages FF 53 54 43 (page count, length, page from 1, data, xor) -> ack FF 53 54 43 .. page;
// status poll FF 53 54 44 -> FF 53 54 44 03 once every page arrived. Own code.
package standin.drone;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpgradeSide {
    private static final int PAGE = 64;
    private static final int GIMBAL_PAGE = 200;

    private final String model;
    private volatile String version;
    // 飞控升级状态: -1 未收到请求, 1 接收中, 其他为结束时的状态
    private int state = -1;
    private byte[] image;
    private boolean[] received;
    private String newVersion;
    private int check;
    private volatile byte[] installed;

    private byte[][] gimbalPages;
    private volatile byte[] gimbalInstalled;
    private final List<byte[]> hackFlySent = new ArrayList<>();

    /**
     * @param model   the 12-character flight controller name, e.g. HF-SH-F2202R
     * @param version its firmware version, e.g. 199.022.0601
     */
    public UpgradeSide(String model, String version) {
        this.model = model;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /** The flight controller image of the last successful upgrade, or null. */
    public byte[] getInstalled() {
        return installed;
    }

    /** The gimbal image of the last complete upload, or null. */
    public byte[] getGimbalInstalled() {
        return gimbalInstalled;
    }

    /** HackFly replies sent since the last call (the app's TCP parser drops them; tests hand them on). */
    public synchronized List<byte[]> takeHackFlySent() {
        List<byte[]> list = new ArrayList<>(hackFlySent);
        hackFlySent.clear();
        return list;
    }

    /**
     * A frame the app wrote on TCP. Returns the replies: HackFly frames (58 ..) go back on TCP, gimbal
     * frames (FF 53 54 ..) on UDP, where the app reads them. Frames it does not know give none.
     */
    public synchronized List<byte[]> onTcpFrame(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        if (frame.length == 34 && (frame[0] & 0xFF) == 0x68 && (frame[1] & 0xFF) == 0x7E && xorOk(frame, 1)) {
            replies.add(onRequest(frame));
        } else if (frame.length == 72 && (frame[0] & 0xFF) == 0x68 && (frame[1] & 0xFF) == 0x7D && xorOk(frame, 1)) {
            byte[] reply = onPage(frame);
            if (reply != null) replies.add(reply);
        } else {
            // 云台帧可能连在一起到达
            int pos = 0;
            while (frame.length - pos >= 5 && (frame[pos] & 0xFF) == 0xFF && frame[pos + 1] == 0x53 && frame[pos + 2] == 0x54) {
                int len = frame[pos + 3] == 0x43 && frame.length - pos >= 6 ? 8 + (frame[pos + 5] & 0xFF) : 5;
                if (frame.length - pos < len) break;
                byte[] reply = onGimbal(Arrays.copyOfRange(frame, pos, pos + len));
                if (reply != null) replies.add(reply);
                pos += len;
            }
        }
        for (byte[] reply : replies) {
            if (reply[0] == 0x58) hackFlySent.add(reply);
        }
        return replies;
    }

    private byte[] onRequest(byte[] f) {
        String name = new String(f, 3, 12, StandardCharsets.US_ASCII);
        String announced = new String(f, 15, 12, StandardCharsets.US_ASCII);
        if (!name.equals(model)) return status(4);
        if (announced.equals(version)) return status(3);
        int size = (f[27] & 0xFF) | (f[28] & 0xFF) << 8 | (f[29] & 0xFF) << 16 | (f[30] & 0xFF) << 24;
        image = new byte[size];
        received = new boolean[(size + PAGE - 1) / PAGE];
        check = (f[31] & 0xFF) | (f[32] & 0xFF) << 8;
        newVersion = announced;
        state = 1;
        return status(1);
    }

    private byte[] onPage(byte[] f) {
        if (state == -1) return status(7);
        if (state != 1) return status(state);  // 结束后迟到的重发包
        int page = (f[3] & 0xFF) | (f[4] & 0xFF) << 8 | (f[5] & 0xFF) << 16 | (f[6] & 0xFF) << 24;
        if (page < 0 || page >= received.length) return null;
        System.arraycopy(f, 7, image, page * PAGE, Math.min(PAGE, image.length - page * PAGE));
        received[page] = true;
        if (page < received.length - 1) return hackFly(0xFD, page + 1, page + 1 >> 8, page + 1 >> 16, page + 1 >> 24);
        int sum = 0;
        for (byte b : image) sum += b & 0xFF;
        boolean ok = (sum & 0xFFFF) == check;
        for (boolean r : received) ok &= r;
        if (ok) {
            installed = image;
            version = newVersion;
        }
        state = ok ? 0 : 6;
        return status(state);
    }

    private byte[] onGimbal(byte[] f) {
        if (f[3] == 0x43) {
            int count = f[4] & 0xFF, len = f[5] & 0xFF, page = f[6] & 0xFF;
            byte x = 0;
            for (int i = 3; i < f.length - 1; i++) x ^= f[i];
            if (x != f[f.length - 1] || page < 1 || page > count || len > GIMBAL_PAGE) return null;
            if (page == 1 || gimbalPages == null || gimbalPages.length != count) gimbalPages = new byte[count][];
            gimbalPages[page - 1] = Arrays.copyOfRange(f, 7, 7 + len);
            return DroneStandIn.gimbalFrame(0x43, count, len, page);
        }
        if (f[3] == 0x44) {
            boolean complete = gimbalPages != null;
            for (int i = 0; complete && i < gimbalPages.length; i++) {
                complete = gimbalPages[i] != null && (i == gimbalPages.length - 1 || gimbalPages[i].length == GIMBAL_PAGE);
            }
            if (!complete) return DroneStandIn.gimbalFrame(0x44, 0x02);
            int size = 0;
            for (byte[] p : gimbalPages) size += p.length;
            byte[] all = new byte[size];
            int pos = 0;
            for (byte[] p : gimbalPages) {
                System.arraycopy(p, 0, all, pos, p.length);
                pos += p.length;
            }
            gimbalInstalled = all;
            return DroneStandIn.gimbalFrame(0x44, 0x03);
        }
        return null;
    }

    /** 58 FE: name (12), version (12), status. */
    private byte[] status(int status) {
        byte[] d = new byte[25];
        System.arraycopy(model.getBytes(StandardCharsets.US_ASCII), 0, d, 0, 12);
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, d, 12, 12);
        d[24] = (byte) status;
        return DroneStandIn.hackFlyFrame(0xFE, d);
    }

    private static byte[] hackFly(int cmd, int... payload) {
        byte[] d = new byte[payload.length];
        for (int i = 0; i < d.length; i++) d[i] = (byte) payload[i];
        return DroneStandIn.hackFlyFrame(cmd, d);
    }

    private static boolean xorOk(byte[] f, int from) {
        byte x = 0;
        for (int i = from; i < f.length - 1; i++) x ^= f[i];
        return x == f[f.length - 1];
    }
}
