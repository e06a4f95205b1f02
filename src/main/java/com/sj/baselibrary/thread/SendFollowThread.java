/*
 * Streams the phone's GPS position to the aircraft every 200 ms for follow flight. It listens for
 * location updates through LocationUtils and keeps the latest fix in fields. It starts its own
 * thread on the first fix, so run always has a position to pack. Each 19-byte frame holds latitude
 * and longitude as big-endian integers, accuracy and bearing as 16-bit values, a follow flag and
 * an XOR checksum. Call startLocation to begin and cancel to unregister and stop.
 */
package com.sj.baselibrary.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.utils.LocationUtils;

public class SendFollowThread extends Thread implements LocationListener {
    private double latitude;
    private double longitude;
    private float bearing = 0;
    private float accuracy = 100;
    private boolean follow;
    private boolean starting = false;
    private boolean isRun = true;
    private Location myLocation;
    private LocationUtils locationUtils;

    public SendFollowThread(Context context) {
        // 获取位置管理服务
        locationUtils = new LocationUtils(context);
    }

    @Override
    public void run() {

        while (isRun) {
            byte[] frame = new byte[19];
            frame[0] = 0x5A;
            frame[1] = 0x55;
            frame[2] = 15; //帧长
            frame[3] = 0x01; //帧类型

            // Scaling by 1e7 still fits an int, since 180 degrees gives 1,800,000,000, below
            // 2,147,483,647. A latitude of 22.5 becomes 225,000,000, and the cast truncates rather
            // than rounds.
            int latitudeInt = (int) (latitude * 1e7);  // Keep 7 decimal places
            int longitudeInt = (int) (longitude * 1e7);  // Keep 7 decimal places

            // Most significant byte first, for both coordinates.
            frame[4] = (byte) ((latitudeInt & 0xff000000) >> 24);
            frame[5] = (byte) ((latitudeInt & 0x00ff0000) >> 16);
            frame[6] = (byte) ((latitudeInt & 0x0000ff00) >> 8);
            frame[7] = (byte) (latitudeInt & 0x000000ff);

            frame[8] = (byte) ((longitudeInt & 0xff000000) >> 24);
            frame[9] = (byte) ((longitudeInt & 0x00ff0000) >> 16);
            frame[10] = (byte) ((longitudeInt & 0x0000ff00) >> 8);
            frame[11] = (byte) (longitudeInt & 0x000000ff);

            // Narrowed to whole units, so an accuracy of 12.7 is sent as 12.
            short accu = (short) accuracy;
            frame[12] = (byte) ((accu & 0x0000ff00) >> 8); // GPS accuracy in meter
            frame[13] = (byte) (accu & 0x000000ff);
            short b = (short) bearing;
            frame[14] = (byte) ((b & 0x0000ff00) >> 8); // GPS bearing in degree
            frame[15] = (byte) (b & 0x000000ff);

            // Both bytes are 0xFF while following and 0x00 otherwise.
            if (follow) {
                frame[16] = (byte) 0xff; // follow status
                frame[17] = (byte) 0xff;
            } else {
                frame[16] = (byte) 0x00; // follow status
                frame[17] = (byte) 0x00;
            }

            byte xor = 0;
            // Runs from the length byte through byte 17, leaving out the two header bytes and the
            // checksum slot itself.
            for (int i = 2; i < frame.length - 1; i++) {
                xor = (byte) (frame[i] ^ xor);
            }
            frame[frame.length - 1] = xor;

            SJBaseApplication.getInstance().writeUDPCmd(frame);

            try {
                sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startLocation() {
        locationUtils.setLocationListener(this);
    }

    /**
     * Unregistering first stops new fixes from arriving. Clearing isRun and interrupting then ends
     * the loop at its next check, even during a sleep.
     */
    public void cancel() {
        locationUtils.removeLocationListener(this);
        isRun = false;
        interrupt();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();//定位准确度
        bearing = location.getBearing();
        // start may be called only once per Thread; the flag keeps later fixes from calling it
        // again and throwing IllegalThreadStateException.
        if (!starting) {
            start();
            starting = true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
