// Drone stand-in, SJ flight side: stands in for an SJ flight controller behind the control link.
// It reads the SJ frames the control screen sends (the 80 ms stick/command frames 5A 55 .. 02, the
// phone-position/follow frames 5A 55 0F 01, the flight-limit frame 5A 55 08 06 and the 133-byte
// waypoint frame 5A 55 81 07), keeps a small flight state from them, and answers with SJ frames
// laid out as AnalysisUtils.sjrc and ControlActivity read them: 0B status (0 limits saved,
// 3 took off, 2 landed), 08 waypoint status (1 received, 2 flying them, 5 unsuitable), 07 follow
// state, 05 alert text, and, on each heartbeat, 00 voltages (with a low-voltage alert under 3.4 V)
// and 02 distance. Own code.
package standin.drone;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SjFlightSide {

    private volatile boolean flying;
    private volatile boolean goingHome;
    private volatile boolean following;
    private volatile boolean followAsked;
    private volatile int lastCommand;
    private volatile int yaw = 0x80;
    // 飞行限制 (the last settings frame)
    private volatile int limitAltitude, limitDistance, returnAltitude;
    private volatile boolean novice;
    private volatile List<double[]> waypoints = Collections.emptyList();
    // 电压, 0.1 V
    private volatile int droneVoltage = 39;
    private volatile int remoteVoltage = 40;

    /**
     * The answers to one SJ frame received from the app (empty when it needs none).
     */
    public synchronized List<byte[]> onFrame(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int cmd = f[3] & 0xFF;
        if (cmd == 0x02 && f.length >= 12) {
            onControl(f, out);
        } else if (cmd == 0x01 && f.length == 19) {
            boolean follow = (f[16] & 0xFF) == 0xFF;
            if (follow != followAsked) {
                followAsked = follow;
                // 只在飞行中接受跟随
                following = follow && flying;
                out.add(DroneStandIn.sjFrame(0x07, new byte[]{(byte) (following ? 1 : 0)}));
            }
        } else if (cmd == 0x06 && f.length == 12) {
            limitAltitude = f[4] & 0xFF;
            limitDistance = f[5] & 0xFF;
            returnAltitude = f[6] & 0xFF;
            novice = f[7] == 47;
            out.add(DroneStandIn.sjFrame(0x0B, new byte[]{0}));
        } else if (cmd == 0x07 && f.length == 133) {
            List<double[]> points = new ArrayList<>();
            for (int i = 4; i + 8 <= 132; i += 8) {
                int lon = getIntBE(f, i);
                int lat = getIntBE(f, i + 4);
                if (lon != 0 || lat != 0) points.add(new double[]{lon / 1e7, lat / 1e7});
            }
            waypoints = points;
            out.add(DroneStandIn.sjFrame(0x08, new byte[]{1}));
            out.add(DroneStandIn.sjFrame(0x08, new byte[]{(byte) (flying ? 2 : 5)}));
        }
        return out;
    }

    /**
     * byte 4: bit0 take off, bit1 land, bit2 return home, bit7 stop; byte 8 yaw. Answers on each change.
     */
    private void onControl(byte[] f, List<byte[]> out) {
        int command = f[4] & 0xFF;
        int rising = command & ~lastCommand;
        int falling = lastCommand & ~command;
        lastCommand = command;
        yaw = f[8] & 0xFF;
        if ((rising & 0x01) != 0 && !flying) {
            flying = true;
            out.add(DroneStandIn.sjFrame(0x0B, new byte[]{3}));
        }
        if ((rising & 0x02) != 0 && flying) {
            flying = false;
            goingHome = false;
            following = false;
            out.add(DroneStandIn.sjFrame(0x0B, new byte[]{2}));
        }
        if ((rising & 0x04) != 0 && flying) {
            goingHome = true;
            following = false;
            out.add(alert("Return home"));
        }
        if ((falling & 0x04) != 0 && goingHome) {
            goingHome = false;
            out.add(alert("Stop return home"));
        }
    }

    /**
     * Sent after the GPS frame on each heartbeat: 00 voltages and 02 distance (D, H, DS, VS as
     * little-endian 0.1 m shorts, then the state byte, 0x0F on the ground).
     */
    public List<byte[]> telemetry() {
        List<byte[]> out = new ArrayList<>();
        out.add(DroneStandIn.sjFrame(0x00, new byte[]{(byte) droneVoltage, (byte) remoteVoltage}));
        if (droneVoltage < 34) out.add(alert("Drone low voltage"));
        byte[] d = new byte[9];
        if (flying) {
            putShortLE(d, 0, 125);
            putShortLE(d, 2, 100);
            putShortLE(d, 4, goingHome ? 30 : 0);
        }
        d[8] = (byte) (flying ? 0 : 0x0F);
        out.add(DroneStandIn.sjFrame(0x02, d));
        return out;
    }

    private static byte[] alert(String text) {
        return DroneStandIn.sjFrame(0x05, text.getBytes(StandardCharsets.US_ASCII));
    }

    public void setVoltages(int droneTenths, int remoteTenths) {
        droneVoltage = droneTenths;
        remoteVoltage = remoteTenths;
    }

    public boolean isFlying() {
        return flying;
    }

    public boolean isGoingHome() {
        return goingHome;
    }

    public boolean isFollowing() {
        return following;
    }

    public int getYaw() {
        return yaw;
    }

    public int getLimitAltitude() {
        return limitAltitude;
    }

    public int getLimitDistance() {
        return limitDistance;
    }

    public int getReturnAltitude() {
        return returnAltitude;
    }

    public boolean isNovice() {
        return novice;
    }

    /**
     * The last waypoint list received: {lon, lat} in degrees.
     */
    public List<double[]> getWaypoints() {
        return waypoints;
    }

    private static int getIntBE(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static void putShortLE(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
