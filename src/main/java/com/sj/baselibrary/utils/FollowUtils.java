/*
 * Turns a tracked target's horizontal position, vertical position, horizontal centre and distance
 * into control values from 0 to 127, with 64 as neutral, each built from proportional, integral
 * and derivative terms. The integral and previous error of each axis are kept in static fields
 * that every caller shares. Each getPid method therefore expects one call per new measurement for
 * its axis. cancelPid must run before a new follow session so that old state does not carry over.
 */
package com.sj.baselibrary.utils;

import com.sj.baselibrary.base.SJBaseApplication;

/**
 * 智能跟随参数
 */
public class FollowUtils {

    private static final float DISTANCE_PID_KP = 0.3f;
    private static final float DISTANCE_PID_KI = 0.001f;
    private static final float DISTANCE_PID_KD = 1.2f;

    private static final float ROTATE_PID_KI = 0.002f;
    private static final float ROTATE_PID_KD = 1.2f;
    /**
     * Not final because getPidRotate overwrites it on every call according to
     * SJBaseApplication.DRONE_TYPE.
     */
    private static float ROTATE_PID_KP = 0.1f;
    private static final int CENTER_ROTATE = 640;

    private static final float HEIGHT_PID_KP = 0.17f;
    private static final float HEIGHT_PID_KI = 0.002f;
    private static final float HEIGHT_PID_KD = 1.2f;

    private static final float WIDTH_PID_KP = 0.08f;
    private static final float WIDTH_PID_KI = 0.002f;
    private static final float WIDTH_PID_KD = 1.2f;

    /**
     * These fields hold the integral and previous error of each axis between calls; cancelPid
     * zeroes them, and so does entering the dead zone for width, height or rotate.
     */
    private static float heightPidLastErr = 0;
    private static float heightPidI = 0;
    private static float rotatePidLastErr = 0;
    private static float rotatePidI = 0;
    private static float distancePidLastErr = 0;
    private static float distancePidI = 0;
    private static float widthPidLastErr = 0;
    private static float widthPidI = 0;

    private static final int CENTER_WIDTH = 640;
    private static final int CENTER_HEIGHT = 360;


    public static int getPidWidth(int width) {
        int result;

        float dErr_left;
        float p_left;
        float err_left = CENTER_WIDTH - width;

        // Dead zone 548 to 731 zeroes the error and the integral. Outside it the error is shrunk
        // by 91, so the output starts from zero at the edge of the zone instead of jumping.
        if (width >= CENTER_WIDTH - 92 && width <= CENTER_WIDTH + 91) {
            err_left = 0;
            widthPidI = 0;
        } else {
            if (err_left > 0) {
                err_left = err_left - 91;
            } else {
                err_left = err_left + 91;
            }
        }
        p_left = WIDTH_PID_KP * err_left;
        widthPidI = widthPidI + WIDTH_PID_KI * err_left;

        if (widthPidI > 20.0f) {
            widthPidI = 20.0f;
        } else if (widthPidI < -20.0f) {
            widthPidI = -20.0f;
        }
        dErr_left = WIDTH_PID_KD * (err_left - widthPidLastErr);

        // Example from a fresh state with width 500: error 140 becomes 49, P = 3.92, I = 0.098, D
        // = 58.8, the sum 62.8 truncates to 62, and the result is 64 - 62 = 2.
        result = 64 - (int) (p_left + widthPidI + dErr_left);

        widthPidLastErr = err_left;
        if (result < 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    public static int getPidHeight(int height) {
        int result;

        float dErr_up;
        float p_up;
        float err_up = CENTER_HEIGHT - height;
        // Dead zone 288 to 432, with the same shift of 72 applied on either side.
        if (height >= CENTER_HEIGHT - 72 && height <= CENTER_HEIGHT + 72) {
            err_up = 0;
            heightPidI = 0;
        } else {
            if (err_up > 0) {
                err_up = err_up - 72;
            } else {
                err_up = err_up + 72;
            }
        }
        p_up = HEIGHT_PID_KP * err_up;
        float heightPidKI = heightPidI + HEIGHT_PID_KI * err_up;
        heightPidI = heightPidKI;
        if (heightPidKI > 30.0f) {
            heightPidI = 30.0f;
        } else if (heightPidI < -30.0f) {
            heightPidI = -30.0f;
        }
        dErr_up = HEIGHT_PID_KD * (err_up - heightPidLastErr);
        // Unlike width, the sum is added to 64. From a fresh state with height 500: error -140
        // becomes -68, P = -11.56, D = -81.6, the sum truncates to -93, and -29 is clamped to 0.
        result = (int) (p_up + heightPidI + dErr_up) + 64;
        heightPidLastErr = err_up;
        if (result <= 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    public static int getPidRotate(int xCenter) {
        // Gain is chosen on every call: 0.28 for drone types 3 and 5, otherwise 0.15.
        if (SJBaseApplication.DRONE_TYPE == 3 || SJBaseApplication.DRONE_TYPE == 5) {
            ROTATE_PID_KP = 0.28f;
        } else {
            ROTATE_PID_KP = 0.15f;
        }
        int result;

        float p_rotate;
        float err_rotate = CENTER_ROTATE - xCenter;

        if (xCenter >= CENTER_ROTATE - 71 && xCenter <= CENTER_ROTATE + 71) {
            err_rotate = 0;
            rotatePidI = 0;
        } else {
            if (err_rotate > 0) {
                err_rotate = err_rotate - 71;
            } else {
                err_rotate = err_rotate + 71;
            }
        }
        p_rotate = ROTATE_PID_KP * err_rotate;
        rotatePidI = rotatePidI + ROTATE_PID_KI * err_rotate;
        if (rotatePidI > 35.0f) {
            rotatePidI = 35.0f;
        } else if (rotatePidI < -35.0f) {
            rotatePidI = -35.0f;
        }

        // Only the proportional term reaches the output. Example with gain 0.15 and xCenter 800:
        // error -160 becomes -89, P = -13.35 truncates to -13, and the result is 77.
        result = 64 - (int) (p_rotate);

        rotatePidLastErr = err_rotate;
        if (result <= 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    public static int getPidDistance(int forTrackDistance , int distance) {
        int result;

        float dErr_distance;
        float p_distance;
        // There is no dead zone, so any difference between wanted and measured distance produces
        // output.
        float err_distance = forTrackDistance - distance;

        p_distance = DISTANCE_PID_KP * err_distance;
        distancePidI = distancePidI + DISTANCE_PID_KI * err_distance;

        if (distancePidI > 35.0f) {
            distancePidI = 35.0f;
        } else if (distancePidI < -35.0f) {
            distancePidI = -35.0f;
        }
        dErr_distance = DISTANCE_PID_KD * (err_distance - distancePidLastErr);

        // Example from a fresh state with target 100 and distance 80: error 20, P = 6, I = 0.02, D
        // = 24, and 30 plus 64 gives 94.
        result = (int) (p_distance + distancePidI + dErr_distance) + 64;

        distancePidLastErr = err_distance;
        if (result <= 0) {
            result = 0;
        } else if (result > 127) {
            result = 127;
        }
        return result;
    }

    /**
     * Without this reset, the first call of a new session would take its derivative against an old
     * error and start from an old integral.
     */
    public static void cancelPid() {
        widthPidLastErr = 0;
        widthPidI = 0;
        heightPidLastErr = 0;
        heightPidI = 0;
        rotatePidLastErr = 0;
        rotatePidI = 0;
        distancePidLastErr = 0;
        distancePidI = 0;
    }

}
