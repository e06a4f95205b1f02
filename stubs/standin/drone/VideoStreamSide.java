// Drone stand-in, video stream side: stands in for the camera's live H.264 stream. Over TCP it
// listens on the stream port (the app finds it through the drone.streamTcpPort setting) and, once a
// client sends a stream heartbeat as StreamTcpConnection writes it (bytes 1..9 then two camera
// bytes), sends that client the sample stream frame by frame at 25 fps, looping, until it goes
// away. Over UDP it starts when the control side hands it the 5-byte heartbeat {8, ip0..ip3} that
// StreamUdpConnection sends through the control link, and then sends the frames in datagrams of
// at most 1400 bytes to that address (or the sender's, when the address is 0.0.0.0) on the
// phone's stream port, until heartbeats stop for 3 s. The sample (test resource
// standin/drone/sample.h264, 160x120, made with ffmpeg/libx264) is split into frames at each
// slice NAL. Own code.
package standin.drone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class VideoStreamSide {

    private static final String SAMPLE = "/standin/drone/sample.h264";
    private static final long FRAME_INTERVAL_MS = 40;
    private static final int UDP_PAYLOAD = 1400;
    private static final long UDP_HEARTBEAT_TIMEOUT_MS = 3000;
    private static final int HEARTBEAT_LENGTH = 11;

    private final int requestedTcpPort;
    private final int udpTargetPort;
    private final List<byte[]> frames = new ArrayList<>();
    private ServerSocket serverSocket;
    private DatagramSocket udpSocket;
    private volatile boolean running;
    private volatile InetSocketAddress udpTarget;
    private volatile long lastUdpHeartbeat;

    /**
     * @param tcpPort       0 picks a free port
     * @param udpTargetPort the phone's UDP stream port (drone.streamUdpPort)
     */
    public VideoStreamSide(int tcpPort, int udpTargetPort) {
        this.requestedTcpPort = tcpPort;
        this.udpTargetPort = udpTargetPort;
    }

    public synchronized void start() throws IOException {
        if (frames.isEmpty()) loadFrames();
        running = true;
        serverSocket = new ServerSocket(requestedTcpPort, 8, InetAddress.getByName("127.0.0.1"));
        udpSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        startThread(this::acceptLoop, "VideoStreamSide-tcp");
        startThread(this::udpLoop, "VideoStreamSide-udp");
    }

    public int getTcpPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        udpTarget = null;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (udpSocket != null) udpSocket.close();
    }

    /**
     * A UDP control packet; only the stream heartbeat {8, ip0..ip3} is for this side.
     */
    public void onUdpCommand(byte[] data, InetAddress from) {
        if (data == null || data.length != 5 || data[0] != 8) return;
        try {
            byte[] ip = {data[1], data[2], data[3], data[4]};
            InetAddress address = (ip[0] | ip[1] | ip[2] | ip[3]) == 0 ? from : InetAddress.getByAddress(ip);
            udpTarget = new InetSocketAddress(address, udpTargetPort);
            lastUdpHeartbeat = System.currentTimeMillis();
        } catch (IOException ignored) {
        }
    }

    private void loadFrames() throws IOException {
        byte[] data;
        try (InputStream in = VideoStreamSide.class.getResourceAsStream(SAMPLE)) {
            if (in == null) throw new IOException("missing " + SAMPLE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            data = out.toByteArray();
        }
        // A frame runs up to the end of each slice NAL (type 1..5), parameter sets included.
        int frameStart = 0;
        int nal = nextStartCode(data, 0);
        while (nal >= 0) {
            int next = nextStartCode(data, nal + 3);
            int type = data[nal + 3] & 0x1F;
            if (type >= 1 && type <= 5) {
                int end = next < 0 ? data.length : next;
                byte[] frame = new byte[end - frameStart];
                System.arraycopy(data, frameStart, frame, 0, frame.length);
                frames.add(frame);
                frameStart = end;
            }
            nal = next;
        }
    }

    /**
     * Position of the next 00 00 01 at or after from (a 4-byte start code's zero stays with the frame before).
     */
    private static int nextStartCode(byte[] data, int from) {
        for (int i = from; i + 3 < data.length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) return i;
        }
        return -1;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                startThread(() -> serveTcp(socket), "VideoStreamSide-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Waits for a valid stream heartbeat, then streams until the client goes; heartbeats keep being read.
     */
    private void serveTcp(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] heartbeat = new byte[HEARTBEAT_LENGTH];
            in.readFully(heartbeat);
            for (int i = 0; i < 9; i++) {
                if (heartbeat[i] != i + 1) return;
            }
            startThread(() -> {
                try {
                    while (running) in.readFully(heartbeat);
                } catch (IOException ignored) {
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }, "VideoStreamSide-heartbeat");
            OutputStream out = s.getOutputStream();
            for (int i = 0; running && !s.isClosed(); i = (i + 1) % frames.size()) {
                out.write(frames.get(i));
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void udpLoop() {
        int i = 0;
        while (running) {
            InetSocketAddress target = udpTarget;
            try {
                if (target != null && System.currentTimeMillis() - lastUdpHeartbeat < UDP_HEARTBEAT_TIMEOUT_MS) {
                    byte[] frame = frames.get(i);
                    for (int offset = 0; offset < frame.length; offset += UDP_PAYLOAD) {
                        int length = Math.min(UDP_PAYLOAD, frame.length - offset);
                        udpSocket.send(new DatagramPacket(frame, offset, length, target));
                    }
                    i = (i + 1) % frames.size();
                } else {
                    // a new session starts again from the key frame
                    i = 0;
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (IOException e) {
                if (!running) return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void startThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
