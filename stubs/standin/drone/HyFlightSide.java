// Drone stand-in, HackFly flight side: stands in for a HackFly flight controller behind the control link.
// It reads the 68 frames the HackFly screen sends (the 100 ms control frame 68 01 and extend frame 68 0B,
// the circle frame 68 03, the waypoint frames 68 04, the phone position 68 02, the limits 68 1A), keeps a
// small flight state from them, and answers with 58 frames whose payloads are laid out as the native
// converter stand-in decodes them (stubs/native/beanconvert.c): 8B status, 8C GPS, 9B sticks, BF extra and
// 9C state on each heartbeat, 84 waypoint ack, 9A limits. The app, as given, takes every TCP packet for an
// SJ one (its header literal is blanked), so these frames are kept here: take them with takeSent() and
// hand them to AnalysisUtils.hackFly. Own code.
package standin.drone;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HyFlightSide {
    // 机动状态: 0 空闲, 1 进行中, 2 已取消; 进行中的机动在 MANEUVER_ROUNDS 次心跳后完成
    private static final int MANEUVER_ROUNDS = 5;

    private volatile int armed;          // 0 锁定, 1 解锁, 2 飞行
    private volatile int flyMode;        // 0 空闲, 1 返航, 2 跟随, 3 环绕, 4 航点
    private volatile int farFly, skyFly, spiralFly;
    private int maneuverRounds;
    private volatile boolean forbidTakeOff;
    private volatile boolean obstacleAvoidance;
    private volatile boolean video;
    private volatile int tilt;           // 云台俯仰, 度 (0 水平 .. 90 向下)
    private volatile int rotate = 128;   // rocker4
    private int lastBits;
    private int lastExtendBits;
    private volatile int circleAltitude, circleRadius;      // 0.1 m
    private final Map<Integer, double[]> waypoints = new TreeMap<>();
    private volatile double phoneLat, phoneLon;
    private volatile int limitAltitude, limitDistance, returnAltitude;
    private volatile int latitude = 225400000;              // 1e-7 deg
    private volatile int longitude = 1139300000;
    private volatile int battery = 95;
    private volatile int distance = 12;                     // m, while flying
    private volatile int obstacle;                          // 避障距离 (dm), 0 = none
    private volatile boolean compassCalibrated = true;
    private final String model = "HF-SH-F2202R";
    private final String version = "199.022.0601";
    private final List<byte[]> sent = new ArrayList<>();
    private final List<byte[]> controlFrames = new ArrayList<>();

    /**
     * Handles one 68 frame from the app (TCP or UDP); answers go to takeSent().
     */
    public synchronized void onFrame(byte[] f) {
        if (f.length < 4 || (f[0] & 0xFF) != 0x68 || !checksumOk(f)) return;
        int cmd = f[1] & 0xFF;
        if (cmd == 0x01 && f.length == 17) {
            controlFrames.add(f);
            onControl(f);
        } else if (cmd == 0x0B && f.length == 12) {
            controlFrames.add(f);
            onExtend(f);
        } else if (cmd == 0x03 && f.length == 16) {
            // LGCycleBean: lon 3, lat 3, speed 1, altitude 2, radius 2, number 1
            circleAltitude = getLE(f, 10, 2);
            circleRadius = getLE(f, 12, 2);
        } else if (cmd == 0x04 && f.length == 16) {
            // LGFlyLineBean: lon, lat (floats, 1e-7 deg), number 1, altitude 2 (0.1 m), speed 1
            int num = f[11] & 0xFF;
            waypoints.put(num, new double[]{Float.intBitsToFloat(getLE(f, 3, 4)) / 1e7, Float.intBitsToFloat(getLE(f, 7, 4)) / 1e7,
                    getLE(f, 12, 2) / 10.0});
            sent.add(DroneStandIn.hackFlyFrame(0x84, new byte[]{(byte) num}));
        } else if (cmd == 0x02 && f.length == 12) {
            phoneLon = getLE(f, 3, 4) / 1e7;
            phoneLat = getLE(f, 7, 4) / 1e7;
        } else if (cmd == 0x1A && f.length == 10) {
            // SJHySettingBean: Limhigh, Limdistance, Gohomehigh (shorts)
            limitAltitude = getLE(f, 3, 2);
            limitDistance = getLE(f, 5, 2);
            returnAltitude = getLE(f, 7, 2);
            sent.add(DroneStandIn.hackFlyFrame(0x9A, new Payload().i(limitAltitude).i(limitDistance).i(returnAltitude)
                    .str(model).str(version).bytes()));
        }
    }

    /**
     * LGControlHyBean payload (bytes 3..15): rockers 3..6, bit fields from byte 10 (see beanconvert.c).
     */
    private void onControl(byte[] f) {
        rotate = f[6] & 0xFF;
        int bits = (f[10] & 0xFF) | (f[11] & 0xFF) << 8 | (f[12] & 0xFF) << 16;
        int rising = bits & ~lastBits;
        lastBits = bits;
        video = bit(bits, 14);
        int ptzV = (bits >> 17) & 3;
        if (ptzV == 1) tilt = Math.max(0, tilt - 5);
        if (ptzV == 2) tilt = Math.min(90, tilt + 5);
        if (bit(rising, 5) && armed != 2) armed = armed == 0 ? 1 : 0;          // lockUnlock
        if (bit(rising, 6) && armed != 2 && !forbidTakeOff) armed = 2;          // autoTakeoff
        if (bit(rising, 7) && armed == 2) {                                     // autoLand
            armed = 0;
            flyMode = 0;
        }
        if (bit(rising, 8) && armed == 2) flyMode = 1;                          // goHome
        if (bit(rising, 2)) {                                                   // gpsMode: cancel
            flyMode = 0;
            if (farFly == 1) farFly = 2;
            if (skyFly == 1) skyFly = 2;
            if (spiralFly == 1) spiralFly = 2;
        }
        if (bit(rising, 10) && armed == 2) flyMode = 2;                         // followMe
        if (bit(rising, 11) && armed == 2) flyMode = 3;                         // circleFly
        if (bit(rising, 12) && armed == 2 && !waypoints.isEmpty()) flyMode = 4; // popublicFly
    }

    /**
     * HyExtendBean payload (bytes 3..10): bit fields from byte 5.
     */
    private void onExtend(byte[] f) {
        int bits = (f[5] & 0xFF) | (f[6] & 0xFF) << 8 | (f[7] & 0xFF) << 16;
        int rising = bits & ~lastExtendBits;
        lastExtendBits = bits;
        if (bit(rising, 8)) forbidTakeOff = !forbidTakeOff;                    // ForbidTakeOff
        if (bit(rising, 12)) obstacleAvoidance = !obstacleAvoidance;           // SportMode
        if (armed == 2) {
            if (bit(rising, 16) && farFly != 1) farFly = start();               // FarFly
            if (bit(rising, 17) && spiralFly != 1) spiralFly = start();         // SpiralFly
            if (bit(rising, 18) && skyFly != 1) skyFly = start();               // SkyFly
        }
    }

    private int start() {
        maneuverRounds = 0;
        return 1;
    }

    /**
     * One heartbeat: moves the state on and queues 8B, 8C, 9B, BF and 9C.
     */
    public synchronized void heartbeat() {
        if ((farFly == 1 || skyFly == 1 || spiralFly == 1) && ++maneuverRounds >= MANEUVER_ROUNDS) {
            if (farFly == 1) farFly = 0;
            if (skyFly == 1) skyFly = 0;
            if (spiralFly == 1) spiralFly = 0;
        }
        boolean flying = armed == 2;
        // 8B LGPlaneSjBean: roll, pitch, yaw (0.01 deg), then the status ints
        sent.add(DroneStandIn.hackFlyFrame(0x8B, new Payload().s(0).s(0).s(0)
                .i(1).i(1).i(1).i(1).i(1)          // Ins/Baro/Mag/Gps/Flow init ok
                .i(1).i(compassCalibrated ? 1 : 0).i(compassCalibrated ? 1 : 0).i(0)   // InsCalib, MagXYCalib, MagZCalib, CalibProgress
                .i(battery).i(0).i(0).i(0)         // BatVal, LowBat, TempOver, CurrOver
                .i(armed).i(flyMode).i(flyMode == 1 ? 1 : 0)
                .i(0).i(video ? 1 : 0).i(video ? 1 : 0)                 // Photo, Camera, VideoOn
                .i(0).i(0).i(flying ? 0 : 1)                            // Takeoff, AutoLand, LandFinish
                .i(12).i(1).i(80).i(1).i(0).i(0)                        // GpsNum, GpsFine, GpsQuality, modeGps, RcFastMode, PTZadj
                .i(forbidTakeOff ? 1 : 0).i(0).i(0).bytes()));
        // 8C LGPlaneGpsBean: lon, lat, altitude (0.1 m + 1000), distance, speed, velocity
        sent.add(DroneStandIn.hackFlyFrame(0x8C, new Payload().i(longitude).i(latitude).s(flying ? 1100 : 1000)
                .s(flying ? distance : 0).i(0).i(0).bytes()));
        // 9B SJHyInfo9BBean: Acc, Gyr, Mag (empty), baro, temps, sticks centred, Motor (empty)
        sent.add(DroneStandIn.hackFlyFrame(0x9B, new Payload().b(0).b(0).b(0).i(0).i(25).i(25)
                .i(128).i(128).i(128).i(128).b(0).bytes()));
        // BF SJHyInfoBFBean: fun, tick, status, ground/home distance, bat, satellites, accuracy, speeds, rssi, crc
        sent.add(DroneStandIn.hackFlyFrame(0xBF, new Payload().i(0).i(0).i(0).s(flying ? 10 : 0).s(flying ? 12 : 0)
                .i(battery).i(12).i(1).i(0).i(0).i(90).s(0).bytes()));
        // 9C SJHyInfo9CBean
        sent.add(DroneStandIn.hackFlyFrame(0x9C, new Payload().i(20).i(battery).i(80).i(0).i(battery).i(0)
                .i(flying ? distance : 0).i(90)    // Distance, RmoteVol
                .i(0).i(0).i(0).i(0).i(0).i(0)     // IMUAccFlag, YawRotate, MagErr, HeighLimt, DistanceLimit, WiFiTestMode
                .i(obstacle > 0 ? 1 : 0).i(obstacle).i(0).i(obstacleAvoidance ? 1 : 0).i(0).i(0).i(0)  // OAWarn, OADis, MagNeedCal, SportMode, OASensor, ZoomInOut, AutoMode
                .i(flyMode == 1 ? 1 : 0).i(0)      // RtlSetp, Resv
                .i(skyFly).i(farFly).i(spiralFly).i(1).bytes()));
    }

    /**
     * The 58 frames queued since the last call.
     */
    public synchronized List<byte[]> takeSent() {
        List<byte[]> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    /**
     * Every 68 01 / 68 0B frame received, in order.
     */
    public synchronized List<byte[]> getControlFrames() {
        return new ArrayList<>(controlFrames);
    }

    /**
     * Idle with no waypoints, on the ground or already in the air (the state a new run starts from).
     */
    public synchronized void reset(boolean flying) {
        armed = flying ? 2 : 0;
        flyMode = farFly = skyFly = spiralFly = 0;
        forbidTakeOff = false;
        tilt = 0;
        distance = 12;
        obstacle = 0;
        compassCalibrated = true;
        lastBits = lastExtendBits = 0;
        waypoints.clear();
        sent.clear();
        controlFrames.clear();
    }

    public void setPosition(double lat, double lon) {
        latitude = (int) Math.round(lat * 1e7);
        longitude = (int) Math.round(lon * 1e7);
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public void setDistance(int metres) {
        distance = metres;
    }

    /**
     * An obstacle this near (dm), 0 for none.
     */
    public void setObstacle(int decimetres) {
        obstacle = decimetres;
    }

    public void setCompassCalibrated(boolean calibrated) {
        compassCalibrated = calibrated;
    }

    public int getArmed() {
        return armed;
    }

    public int getFlyMode() {
        return flyMode;
    }

    /**
     * {far, sky, spiral} status: 0 idle, 1 running, 2 cancelled.
     */
    public int[] getManeuvers() {
        return new int[]{farFly, skyFly, spiralFly};
    }

    public boolean isForbidTakeOff() {
        return forbidTakeOff;
    }

    public boolean isObstacleAvoidance() {
        return obstacleAvoidance;
    }

    public boolean isVideo() {
        return video;
    }

    public int getTilt() {
        return tilt;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Circle altitude and radius in 0.1 m, from the last 68 03 frame.
     */
    public int[] getCircle() {
        return new int[]{circleAltitude, circleRadius};
    }

    /**
     * Waypoints by number: {lon, lat, altitude m}.
     */
    public synchronized List<double[]> getWaypoints() {
        return new ArrayList<>(waypoints.values());
    }

    public double[] getPhonePosition() {
        return new double[]{phoneLat, phoneLon};
    }

    /**
     * {altitude, distance, return altitude} from the last 68 1A frame.
     */
    public int[] getLimits() {
        return new int[]{limitAltitude, limitDistance, returnAltitude};
    }

    private static boolean checksumOk(byte[] f) {
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        return x == f[f.length - 1];
    }

    private static boolean bit(int bits, int n) {
        return ((bits >> n) & 1) != 0;
    }

    private static int getLE(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v |= (b[off + i] & 0xFF) << (8 * i);
        return v;
    }

    /**
     * The native stand-in's plain layout: little-endian fields, arrays and strings with a count byte.
     */
    private static class Payload {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Payload b(int v) {
            out.write(v);
            return this;
        }

        Payload s(int v) {
            return b(v).b(v >> 8);
        }

        Payload i(int v) {
            return s(v).s(v >> 16);
        }

        Payload str(String v) {
            byte[] t = v.getBytes(StandardCharsets.US_ASCII);
            b(t.length);
            out.write(t, 0, t.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
