// Drone stand-in, thumbnail side: stands in for the camera's thumbnail server (port 8888 on the
// drone; here any port, the app finds it through the drone.thmPort setting). For each connection
// it reads one request laid out as RemoteImageHelper.remoteThm writes it (FF FF, 4-byte
// big-endian length, file name in UTF-8) and answers FF FF, 4-byte big-endian length, then a small
// JPEG whose colours are computed from the name. A name that is not a picture or video file
// gets the connection closed without an answer. Own code.
package standin.drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class ThumbnailSide {

    public static final int THUMB_WIDTH = 160;
    public static final int THUMB_HEIGHT = 90;

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    /**
     * @param port 0 picks a free port
     */
    public ThumbnailSide(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 8, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "ThumbnailSide");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(5000);
                answer(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("ThumbnailSide: " + e);
                }
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0xFF) {
            return;
        }
        int length = in.readInt();
        if (length <= 0 || length > 1024) {
            return;
        }
        byte[] nameBytes = new byte[length];
        in.readFully(nameBytes);
        String name = new String(nameBytes, StandardCharsets.UTF_8);
        String lower = name.toLowerCase();
        if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".mp4") || lower.endsWith(".mov"))) {
            return;
        }
        byte[] jpeg = thumbnail(name);
        byte[] answer = new byte[6 + jpeg.length];
        answer[0] = (byte) 0xFF;
        answer[1] = (byte) 0xFF;
        answer[2] = (byte) (jpeg.length >> 24);
        answer[3] = (byte) (jpeg.length >> 16);
        answer[4] = (byte) (jpeg.length >> 8);
        answer[5] = (byte) jpeg.length;
        System.arraycopy(jpeg, 0, answer, 6, jpeg.length);
        OutputStream out = socket.getOutputStream();
        out.write(answer);
        out.flush();
    }

    /**
     * Two bands coloured from the name's hash: the same name always gives the same picture.
     */
    static byte[] thumbnail(String name) throws IOException {
        int hash = name.hashCode();
        BufferedImage image = new BufferedImage(THUMB_WIDTH, THUMB_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xFFFFFF));
        g.fillRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT / 2);
        g.setColor(new Color((hash >>> 8) & 0xFFFFFF));
        g.fillRect(0, THUMB_HEIGHT / 2, THUMB_WIDTH, THUMB_HEIGHT - THUMB_HEIGHT / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
