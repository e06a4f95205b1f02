/*
 * Sends a state frame every 80 ms carrying the current pitch and video values.
 * DataUtils.convertFlyInfoBy0A encodes them, and the result is copied in after the four header
 * bytes. The setters may change the values at any time, and the next frame picks them up.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.convert.DataUtils;
import com.sj.convert.model.FlyInfoBy0A;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class SendStateThread extends Thread {

    private int pitch;
    private int video;
    protected boolean isRun = true;

    @Override
    public void run() {
        super.run();
        while (isRun) {
            byte[] frame = new byte[10];
            frame[0] = 90;
            frame[1] = 85;
            frame[2] = 6;
            // Header bytes 90 and 85 are 0x5A 0x55 written in decimal, and type 10 is 0x0A.
            frame[3] = 10;

            FlyInfoBy0A flyInfo = new FlyInfoBy0A();
            flyInfo.setPitch(pitch);
            flyInfo.setVideo(video);
            byte[] data = DataUtils.convertFlyInfoBy0A(flyInfo);

            System.arraycopy(data, 0, frame, 4, data.length);

            byte xor = 0;
            // This loop also reaches the last index; while that byte still holds 0 it leaves the
            // XOR unchanged.
            for (int i = 2; i < frame.length; i++) {
                xor = (byte) (frame[i] ^ xor);
            }
            frame[frame.length - 1] = xor;

            SJBaseApplication.getInstance().writeUDPCmd(frame);
            LogUtils.i("发送录像", ObjectUtils.bytesToHexString(frame));

            try {
                Thread.sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }


    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }
}
