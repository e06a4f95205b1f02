// Drone stand-in, control side: stands in for the drone's TCP and UDP command ports. It listens on
// 127.0.0.1, answers the app's TCP heartbeat (00..09 '%' '%') with a telemetry frame (SJ "5A 55"; in
// HackFly mode HyFlightSide queues its "58" frames instead) and the app's UDP heartbeat (09 + 4 address bytes) with gimbal frames
// "FF 53 54 cmd .." as AnalysisUtils.ptz reads them (version, relay support, angle, calibration).
// Replies are computed from its own small state and from the commands it receives (gimbal trim,
// Wi-Fi password, drone info request; UDP {11} = video module info, answered 11, type (index of the
// app's PlayInfo.DeviceType), id, n, firmware version in n ASCII bytes); the camera's "EB 90" commands
// go to its CameraSide. It keeps every frame it received so tests can check them.
// Own code. Run: java standin.drone.DroneStandIn [tcpPort udpPort [sj|hackfly]]
package standin.drone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class DroneStandIn {

    public enum Mode {SJ, HACK_FLY}

    public static final int DEFAULT_TCP_PORT = 8090;
    public static final int DEFAULT_UDP_PORT = 8080;
    private static final byte[] TCP_HEARTBEAT = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, '%', '%'};

    private int tcpPort;
    private int udpPort;
    private ServerSocket serverSocket;
    private DatagramSocket udpSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private volatile SocketAddress udpClient;
    private volatile VideoStreamSide videoSide;
    private volatile UpgradeSide upgradeSide = new UpgradeSide("HF-SH-F2202R", "199.022.0601");

    private final List<byte[]> tcpReceived = new CopyOnWriteArrayList<>();
    private final List<byte[]> tcpSent = new CopyOnWriteArrayList<>();
    private final SjFlightSide sjFlight = new SjFlightSide();
    private final HyFlightSide hyFlight = new HyFlightSide();
    private final CameraSide camera = new CameraSide();
    private final List<byte[]> udpReceived = new CopyOnWriteArrayList<>();

    // 飞机与云台状态
    private volatile Mode mode = Mode.SJ;
    private volatile int gimbalVersion = 0x0105;
    private volatile boolean relaySupported = false;
    private volatile boolean calibrated = true;
    private volatile int gimbalPitch = -30;
    private volatile int trimRoll = 128;
    private volatile int trimPitch = 128;
    private volatile String wifiPassword = "12345678";
    private volatile int ptzKey;
    private final String droneModel = "SJ-STANDIN";
    private final byte[] droneVersion = {22, 5, 1, 12, 0, 0};
    private final byte[] droneId = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B};
    private volatile int latitude = 225400000;
    private volatile int longitude = 1139300000;
    private volatile int heading;
    private volatile int satellites = 12;
    private volatile int battery = 95;
    // 图传模块: 类型(PlayInfo.DeviceType 序号; 0 = FH8856, TCP 视频流), id, 固件版本
    private volatile byte[] videoModule = videoModuleFrame(0, 1, "V4.1.0");

    /**
     * @param tcpPort 0 picks a free port
     * @param udpPort 0 picks a free port
     */
    public DroneStandIn(int tcpPort, int udpPort) {
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
    }

    /**
     * Opens both ports; after stop() it opens the same ports again.
     */
    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(loopback, tcpPort));
        tcpPort = serverSocket.getLocalPort();
        udpSocket = new DatagramSocket(null);
        udpSocket.setReuseAddress(true);
        udpSocket.bind(new InetSocketAddress(loopback, udpPort));
        udpPort = udpSocket.getLocalPort();
        startThread("drone-accept", this::acceptLoop);
        startThread("drone-udp", this::udpLoop);
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (udpSocket != null) udpSocket.close();
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        threads.clear();
        udpClient = null;
    }

    /**
     * Points the app at this stand-in (the settings BaseApplication reads in onCreate).
     */
    public void exportSettings() {
        System.setProperty("drone.host", "127.0.0.1");
        System.setProperty("drone.tcpPort", String.valueOf(tcpPort));
        System.setProperty("drone.udpPort", String.valueOf(udpPort));
    }

    /**
     * The video side that gets the UDP stream heartbeats ({8, ip}) from the control port.
     */
    public void setVideoStreamSide(VideoStreamSide side) {
        videoSide = side;
    }

    public void setUpgradeSide(UpgradeSide side) {
        upgradeSide = side;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public int getTcpClientCount() {
        return clients.size();
    }

    public List<byte[]> getTcpReceived() {
        return new ArrayList<>(tcpReceived);
    }

    public List<byte[]> getUdpReceived() {
        return new ArrayList<>(udpReceived);
    }

    /**
     * Every frame sent to the app on TCP (telemetry and answers), in order.
     */
    public List<byte[]> getTcpSent() {
        return new ArrayList<>(tcpSent);
    }

    public SjFlightSide getSjFlight() {
        return sjFlight;
    }

    public HyFlightSide getHyFlight() {
        return hyFlight;
    }

    public CameraSide getCamera() {
        return camera;
    }

    public void clearReceived() {
        tcpReceived.clear();
        udpReceived.clear();
        tcpSent.clear();
    }

    /**
     * Waits (bounded) for a received TCP frame that matches.
     */
    public byte[] awaitTcp(Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        return await(tcpReceived, match, timeoutMs);
    }

    public byte[] awaitUdp(Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        return await(udpReceived, match, timeoutMs);
    }

    private static byte[] await(List<byte[]> list, Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        // counted sleeps, not the clock: under Robolectric System.currentTimeMillis is the paused fake clock
        for (long waited = 0; ; waited += 10) {
            for (byte[] frame : list) {
                if (match.test(frame)) return frame;
            }
            if (waited >= timeoutMs) return null;
            Thread.sleep(10);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setGimbalVersion(int version) {
        this.gimbalVersion = version;
    }

    public void setRelaySupported(boolean relaySupported) {
        this.relaySupported = relaySupported;
    }

    /**
     * What the video module answers to {11}: type = index of PlayInfo.DeviceType, id 0..255.
     */
    public void setDeviceInfo(int type, int id, String firmwareVer) {
        videoModule = videoModuleFrame(type, id, firmwareVer);
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public int getTrimRoll() {
        return trimRoll;
    }

    public int getTrimPitch() {
        return trimPitch;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public int getPtzKey() {
        return ptzKey;
    }

    private void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    // ---------------- TCP ----------------

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                clients.add(socket);
                startThread("drone-tcp-client", () -> clientLoop(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void clientLoop(Socket socket) {
        byte[] pending = new byte[0];
        byte[] buf = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                pending = concat(pending, Arrays.copyOf(buf, n));
                pending = parseTcp(socket, pending);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Splits the TCP stream into heartbeats, SJ (5A 55 len ..) and HackFly (68 cmd len ..) frames;
     * returns the bytes of an incomplete frame.
     */
    private byte[] parseTcp(Socket socket, byte[] data) throws IOException {
        int pos = 0;
        while (pos < data.length) {
            int frameLen;
            int b = data[pos] & 0xFF;
            if (b == 0x00) {
                frameLen = TCP_HEARTBEAT.length;
            } else if (b == 0x5A) {
                if (data.length - pos < 3) break;
                frameLen = (data[pos + 2] & 0xFF) + 4;
            } else if (b == 0x68) {
                if (data.length - pos < 3) break;
                frameLen = (data[pos + 2] & 0xFF) + 4;
            } else {
                // unknown bytes: keep them as one frame
                frameLen = data.length - pos;
            }
            if (data.length - pos < frameLen) break;
            byte[] frame = Arrays.copyOfRange(data, pos, pos + frameLen);
            pos += frameLen;
            tcpReceived.add(frame);
            onTcpFrame(socket, frame);
        }
        return Arrays.copyOfRange(data, pos, data.length);
    }

    private void onTcpFrame(Socket socket, byte[] frame) throws IOException {
        // 升级: HackFly replies on TCP, gimbal acks on UDP
        for (byte[] r : upgradeSide.onTcpFrame(frame)) {
            if (r[0] == 0x58) send(socket, r);
            else sendUdp(udpSocket, r);
        }
        if (Arrays.equals(frame, TCP_HEARTBEAT) && mode == Mode.HACK_FLY) {
            hyFlight.heartbeat(); // kept for AnalysisUtils.hackFly: the app takes any TCP data for SJ (HyFlightSide)
        } else if (Arrays.equals(frame, TCP_HEARTBEAT)) {
            send(socket, telemetryFrame());
            if (mode == Mode.SJ) for (byte[] r : sjFlight.telemetry()) send(socket, r);
        } else if (isSjFrame(frame) && frame[3] == 0x0E && frame.length > 4) {
            ptzKey = frame[4] & 0xFF;
        } else if ((frame[0] & 0xFF) == 0x68 && frame.length > 4 && frame[1] == 0x07) {
            ptzKey = frame[3] & 0xFF;
        } else if (frame.length > 0 && (frame[0] & 0xFF) == 0x68) {
            hyFlight.onFrame(frame);
        } else if (isSjFrame(frame)) {
            for (byte[] r : sjFlight.onFrame(frame)) send(socket, r);
        }
    }

    /**
     * Telemetry for one heartbeat, from the current state.
     */
    private byte[] telemetryFrame() {
        heading = (heading + 1) % 360;
        if (mode == Mode.SJ) {
            // 01 姿态: lon, lat (1e-7 deg, LE), GPS status, heading (BE, as ControlActivity reads it), pitch/roll, satellites
            byte[] d = new byte[14];
            putIntLE(d, 0, longitude);
            putIntLE(d, 4, latitude);
            d[8] = (byte) (satellites >= 6 ? 1 : 0);
            d[9] = (byte) (heading >> 8);
            d[10] = (byte) heading;
            d[11] = 0;
            d[12] = 0;
            d[13] = (byte) satellites;
            return sjFrame(0x01, d);
        }
        // 8B 状态, laid out as the native converter reads LGPlaneSjBean: short roll, pitch, yaw (0.01 deg),
        // then 31 ints, little-endian; sensors ok, BatVal and GpsNum from the state
        byte[] d = new byte[6 + 31 * 4];
        int yaw = heading * 100;
        d[4] = (byte) yaw;
        d[5] = (byte) (yaw >> 8);
        int[] flags = new int[31];
        flags[0] = flags[1] = flags[2] = flags[3] = 1;
        flags[9] = battery;
        flags[22] = satellites;
        flags[23] = satellites >= 6 ? 1 : 0;
        for (int i = 0; i < flags.length; i++) putIntLE(d, 6 + i * 4, flags[i]);
        return hackFlyFrame(0x8B, d);
    }

    private static byte[] videoModuleFrame(int type, int id, String firmwareVer) {
        byte[] ver = firmwareVer.getBytes(StandardCharsets.US_ASCII);
        byte[] f = new byte[4 + ver.length];
        f[0] = 11;
        f[1] = (byte) type;
        f[2] = (byte) id;
        f[3] = (byte) ver.length;
        System.arraycopy(ver, 0, f, 4, ver.length);
        return f;
    }

    private byte[] droneInfoFrame() {
        byte[] d = new byte[28];
        byte[] model = droneModel.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(model, 0, d, 0, Math.min(10, model.length));
        System.arraycopy(droneVersion, 0, d, 10, 6);
        System.arraycopy(droneId, 0, d, 16, 12);
        return sjFrame(0x09, d);
    }

    private void sendToTcpClients(byte[] frame) {
        for (Socket s : clients) {
            try {
                send(s, frame);
            } catch (IOException ignored) {
            }
        }
    }

    private void send(Socket socket, byte[] frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame);
            out.flush();
        }
        tcpSent.add(frame);
    }

    // ---------------- UDP ----------------

    private void udpLoop() {
        DatagramSocket socket = udpSocket;
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] frame = Arrays.copyOf(p.getData(), p.getLength());
                udpClient = p.getSocketAddress();
                udpReceived.add(frame);
                VideoStreamSide video = videoSide;
                if (video != null) video.onUdpCommand(frame, p.getAddress());
                onUdpFrame(socket, frame);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void onUdpFrame(DatagramSocket socket, byte[] frame) throws IOException {
        if (frame.length == 1 && frame[0] == 11) {
            sendUdp(socket, videoModule);
        } else if (frame.length == 5 && frame[0] == 9) {
            // 心跳: 回云台状态
            sendUdp(socket, gimbalFrame(0x17, gimbalVersion >> 8, gimbalVersion));
            sendUdp(socket, gimbalFrame(0x06, relaySupported ? 1 : 0, relaySupported ? 1 : 0));
            sendUdp(socket, gimbalFrame(0x15, 0, gimbalPitch + trimPitch - 128));
            sendUdp(socket, gimbalFrame(0x02, calibrated ? 0x02 : 0x01));
        } else if (isGimbalFrame(frame) && frame.length >= 6 && frame[3] == 0x10) {
            trimRoll = frame[4] & 0xFF;
            trimPitch = frame[5] & 0xFF;
            sendUdp(socket, gimbalFrame(0x15, 0, gimbalPitch + trimPitch - 128));
        } else if (isGimbalFrame(frame) && frame.length >= 5 && frame[3] == 0x22) {
            if (frame[4] == 0x01) {
                wifiPassword = new String(frame, 5, frame.length - 5, StandardCharsets.UTF_8);
            }
            byte[] pwd = wifiPassword.getBytes(StandardCharsets.UTF_8);
            byte[] reply = new byte[5 + pwd.length];
            System.arraycopy(gimbalFrame(0x22, frame[4]), 0, reply, 0, 5);
            System.arraycopy(pwd, 0, reply, 5, pwd.length);
            sendUdp(socket, reply);
        } else if (CameraSide.isCameraFrame(frame)) {
            byte[] answer = camera.onFrame(frame);
            if (answer != null) sendUdp(socket, answer);
        } else if (isSjFrame(frame) && frame[3] == 0x04) {
            // 请求飞机信息: 回在TCP上
            sendToTcpClients(droneInfoFrame());
        } else if (isSjFrame(frame)) {
            for (byte[] r : sjFlight.onFrame(frame)) sendToTcpClients(r);
        } else if (frame.length > 0 && (frame[0] & 0xFF) == 0x68) {
            hyFlight.onFrame(frame);
        }
    }

    private void sendUdp(DatagramSocket socket, byte[] frame) throws IOException {
        SocketAddress client = udpClient;
        if (client != null) {
            socket.send(new DatagramPacket(frame, frame.length, client));
        }
    }

    // ---------------- frames ----------------

    static byte[] gimbalFrame(int cmd, int... payload) {
        byte[] f = new byte[4 + payload.length];
        f[0] = (byte) 0xFF;
        f[1] = 0x53;
        f[2] = 0x54;
        f[3] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) f[4 + i] = (byte) payload[i];
        return f;
    }

    /**
     * 5A 55 len cmd data.. xor; len counts cmd and data, xor over bytes 2..n-2
     */
    static byte[] sjFrame(int cmd, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = 0x5A;
        f[1] = 0x55;
        f[2] = (byte) (data.length + 1);
        f[3] = (byte) cmd;
        System.arraycopy(data, 0, f, 4, data.length);
        for (int i = 2; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    /**
     * 58 cmd len data.. xor; xor over bytes 1..n-2
     */
    static byte[] hackFlyFrame(int cmd, byte[] data) {
        byte[] f = new byte[data.length + 4];
        f[0] = 0x58;
        f[1] = (byte) cmd;
        f[2] = (byte) data.length;
        System.arraycopy(data, 0, f, 3, data.length);
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    private static boolean isGimbalFrame(byte[] f) {
        return f.length >= 4 && (f[0] & 0xFF) == 0xFF && f[1] == 0x53 && f[2] == 0x54;
    }

    private static boolean isSjFrame(byte[] f) {
        return f.length >= 4 && f[0] == 0x5A && f[1] == 0x55;
    }

    private static void putIntLE(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 1 ? Integer.parseInt(args[0]) : DEFAULT_TCP_PORT;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_UDP_PORT;
        DroneStandIn drone = new DroneStandIn(tcp, udp);
        if (args.length > 2 && args[2].equalsIgnoreCase("hackfly")) drone.setMode(Mode.HACK_FLY);
        drone.start();
        VideoStreamSide video = new VideoStreamSide(8092, 8093); // video stream: TCP 8092, UDP to the phone's 8093
        video.start();
        drone.setVideoStreamSide(video);
        ThumbnailSide thumbnails = new ThumbnailSide(8888); // thumbnails: the app's drone.thmPort setting
        thumbnails.start();
        System.out.println("FTP side on 127.0.0.1:" + new FtpSide(java.nio.file.Files.createTempDirectory("drone-card").toFile(), FtpSide.DEFAULT_PORT).start());
        System.out.println("Drone stand-in on 127.0.0.1: TCP " + drone.getTcpPort() + ", UDP " + drone.getUdpPort()
                + " (" + drone.mode + "); run the app with -Ddrone.host=127.0.0.1 -Ddrone.tcpPort="
                + drone.getTcpPort() + " -Ddrone.udpPort=" + drone.getUdpPort());
        Thread.currentThread().join();
    }
}
