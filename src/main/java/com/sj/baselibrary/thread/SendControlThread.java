/*
 * Sends the basic flight control frame every 80 ms, built from the flags held in
 * BaseControlThread. The static SJBaseApplication.supportLockFunction picks the layout: 14 bytes
 * with a radius byte and a lock/surround bit byte, or 12 bytes without them. Sticks and trims are
 * fixed values; only the flag bits, yaw and radius change between frames.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.base.SJBaseApplication;

public class SendControlThread extends BaseControlThread {

    @Override
    public void run() {
        while (isRun) {
            byte[] frame;

            if (SJBaseApplication.supportLockFunction) {
                frame = new byte[14];
                frame[0] = 0x5A;
                frame[1] = 0x55;
                // The length byte is the frame size minus four: 14 - 4 = 10 here, and 12 - 4 = 8
                // below.
                frame[2] = 10;
            } else {
                frame = new byte[12];
                frame[0] = 0x5A;
                frame[1] = 0x55;
                frame[2] = 8;
            }

            frame[3] = 0x02;

            // Each flag should be 0 or 1; a larger value spills into the next bit, e.g.
            // toLandValue 2 shifted by one sets the goHome bit.
            frame[4] |= toFlyValue; /*最低位为一键起飞标志位*/
            frame[4] |= toLandValue << 1; /*次低位为一键降落标志位*/
            frame[4] |= goHome << 2; /*次次低位为返航标志位*/
            frame[4] |= stopValue << 7;/*最高位为紧急停止标志*/

            frame[5] = (byte) 0x7F; /*0x7F aileron*/
            frame[6] = (byte) 0x7F; /*XX elevator*/
            frame[7] = (byte) 0x80; /*XX throttle*/

            // The cast keeps the low 8 bits: rotate 64 gives 0x80, and rotate 100 gives 200
            // (0xC8).
            frame[8] = (byte) (rotate * 2);/*yaw 0x00-0xff*/

            frame[9] = 0x20; /*飞机横滚*/
            frame[10] = 0x20;   /*飞机俯仰*/

            if (SJBaseApplication.supportLockFunction) {
                frame[11] = (byte) surroundRadius;/*环绕飞行半径,单位cm*/
                controlValue = 1;
                frame[12] |= controlValue;
                frame[12] |= surroundValue << 1;/*次低位为环绕标志位,0 != 方向环绕标志位,  0 == 圆心环绕标志位*/
                frame[12] |= lockValue << 6;
                frame[12] |= unLockValue << 7;/*最高位为锁定或解锁标志位,0 != unlock,  0 == lock*/

                byte xor = 0;
                // XOR of every byte from the length byte up to, but not including, the checksum
                // slot.
                for (int i = 2; i < frame.length - 1; i++) {
                    xor = (byte) (frame[i] ^ xor);
                }
                frame[frame.length - 1] = xor;

            } else {
                byte xor = 0;
                for (int i = 2; i < frame.length - 1; i++) {
                    xor = (byte) (frame[i] ^ xor);
                }
                frame[frame.length - 1] = xor;
            }
            SJBaseApplication.getInstance().writeUDPCmd(frame);

            try {
                sleep(80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
