package standin.drone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

/**
 * Test help: the drone stand-in on free loopback ports for tests that drive the app through the real link. Call the
 * starts from @BeforeClass: the app is created after that, so BaseApplication.onCreate connects to the stand-in.
 */
public final class LoopbackDrone {

    private LoopbackDrone() {
    }

    /** A started stand-in on free ports, with drone.host / drone.tcpPort / drone.udpPort pointing at it. */
    public static DroneStandIn start() throws IOException {
        DroneStandIn drone = new DroneStandIn(0, 0);
        drone.start();
        drone.exportSettings();
        return drone;
    }

    /**
     * A started video side on a free TCP port, sending UDP to a free port, hooked into the drone; drone.streamTcpPort
     * and drone.streamUdpPort name them.
     */
    public static VideoStreamSide startVideo(DroneStandIn drone) throws IOException {
        int udpStreamPort;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            udpStreamPort = socket.getLocalPort();
        }
        VideoStreamSide video = new VideoStreamSide(0, udpStreamPort);
        video.start();
        drone.setVideoStreamSide(video);
        System.setProperty("drone.streamTcpPort", String.valueOf(video.getTcpPort()));
        System.setProperty("drone.streamUdpPort", String.valueOf(udpStreamPort));
        return video;
    }

    public static void stopVideo(VideoStreamSide video) {
        video.stop();
        System.clearProperty("drone.streamTcpPort");
        System.clearProperty("drone.streamUdpPort");
    }

    /**
     * Runs the main looper until the condition holds, at most about 5 s of real time (link data reaches the app only
     * on the main looper; the sleeps are counted, as Robolectric's clock stands still).
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
