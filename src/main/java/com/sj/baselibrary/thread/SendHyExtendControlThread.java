/*
 * Sends only the extension frame every 100 ms, with the same layout as SendHyControlThread's
 * extension frame but with no take-off lock value set. The loop is stopped through the overridden
 * interrupt, which clears the volatile isRun flag before waking any sleep.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.mode.HyExtendBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

public class SendHyExtendControlThread extends Thread {

    //extendMsg拓展标志位
    private int sportMode = 0;
    public int skyFly = 0;
    public int farFly = 0;
    public int spiralFly = 0;

    /**
     * volatile, so the loop sees a stop requested from another thread.
     */
    private volatile boolean isRun = true;

    @Override
    public void run() {
        while (isRun) {
            byte[] frame = new byte[12];
            frame[0] = 104;
            frame[1] = 11;
            frame[2] = 8;

            HyExtendBean bean = new HyExtendBean();
            bean.SkyFly = skyFly;
            bean.FarFly = farFly;
            bean.SpiralFly = spiralFly;
            bean.SportMode = sportMode;

            byte[] data = LGDataUtils.convertExtend(bean);

            System.arraycopy(data, 0, frame, 3, data.length);

            byte xor = 0;
            // XOR of indexes 1 through 10: type, length and payload.
            for (int i = 1; i < frame.length - 1; i++) {
                xor = (byte) (frame[i] ^ xor);
            }
            frame[frame.length - 1] = xor;
            SJBaseApplication.getInstance().writeUDPCmd(frame);

            LogUtils.i("HyControlSendHyExtendControlThread");

            try {
                sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSkyFly(int skyFly) {
        this.skyFly = skyFly;
    }

    public void setFarFly(int farFly) {
        this.farFly = farFly;
    }

    public void setSpiralFly(int spiralFly) {
        this.spiralFly = spiralFly;
    }

    @Override
    public void interrupt() {
        isRun = false;
        super.interrupt();
    }
}
