/*
 * Repeats a stunt command frame every 50 ms until cancel is called, carrying the current stunt,
 * throttle and speed level values from the setters.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;

public class SJStuntThread extends Thread {

    private boolean isRun = true;
    private int stuntFly = 0;
    private int throttle = 0;
    private int speedLevel = 8;

    @Override
    public void run() {
        super.run();
        while (isRun) {
            LogUtils.print("--发送航点--");
            byte[] frame = new byte[133];
            byte xor = 0;
            frame[0] = 0x5A;
            frame[1] = 0x55;
            frame[2] = 4;
            frame[3] = 0x21;
            // Each cast keeps only the low 8 bits, so 256 is sent as 0 and 300 as 44.
            frame[4] = (byte) stuntFly;
            frame[5] = (byte) throttle;
            frame[6] = (byte) speedLevel;
            // Bytes 7 onward are still zero when this loop runs, so the result equals the XOR of
            // bytes 2 through 6 alone.
            for (int i = 2; i < frame.length - 1; i++) {
                xor = (byte) (frame[i] ^ xor);
            }
            // checksum follows the 4 data bytes
            frame[7] = xor;
            SJBaseApplication.getInstance().writeUDPCmd(frame);

            try {
                sleep(50);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }

    public void setStuntFly(int stuntFly) {
        this.stuntFly = stuntFly;
    }

    public void setThrottle(int throttle) {
        this.throttle = throttle;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }
}
