/*
 * Sends the phone's position in the 104-headed frame format every 200 ms, but only while follow is
 * true; storing each fix and starting the thread come from BaseFollowThread.
 */
package com.sj.baselibrary.thread;

import android.content.Context;

import com.sj.baselibrary.base.SJBaseApplication;

public class SendHyFollowThread extends BaseFollowThread {

    public SendHyFollowThread(Context context) {
        super(context);
    }

    @Override
    public void run() {

        while (isRun) {
            int latitudeInt = (int) (latitude * 1e7);  // Keep 7 decimal places
            int longitudeInt = (int) (longitude * 1e7);  // Keep 7 decimal places

            byte xor = 0;
            byte[] frame = new byte[12];
            frame[0] = 104;
            frame[1] = 2;
            frame[2] = 8;
            // The checksum is built as each byte is written, starting with type and length, so the
            // result equals XORing indexes 1 through 10.
            xor = (byte) (frame[1] ^ frame[2]);

            // Least significant byte first, and longitude before latitude, which is the reverse of
            // SendFollowThread's order.
            frame[3] = (byte) ((longitudeInt & 0x000000ff));
            xor = (byte) (xor ^ frame[3]);
            frame[4] = (byte) ((longitudeInt & 0x0000ff00) >> 8);
            xor = (byte) (xor ^ frame[4]);
            frame[5] = (byte) ((longitudeInt & 0x00ff0000) >> 16);
            xor = (byte) (xor ^ frame[5]);
            frame[6] = (byte) ((longitudeInt & 0xff000000) >> 24);
            xor = (byte) (xor ^ frame[6]);

            frame[7] = (byte) (latitudeInt & 0x000000ff);
            xor = (byte) (xor ^ frame[7]);
            frame[8] = (byte) ((latitudeInt & 0x0000ff00) >> 8);
            xor = (byte) (xor ^ frame[8]);
            frame[9] = (byte) ((latitudeInt & 0x00ff0000) >> 16);
            xor = (byte) (xor ^ frame[9]);
            frame[10] = (byte) ((latitudeInt & 0xff000000) >> 24);
            xor = (byte) (xor ^ frame[10]);

            frame[11] = xor;

            // The frame is still built while not following, so the loop keeps its 200 ms pace and
            // sends again on the first pass after setFollow(true).
            if (follow) {
                SJBaseApplication.getInstance().writeUDPCmd(frame);
            }

            try {
                sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
