/*
 * Keeps one shared compass reader that listens to the device orientation sensor while bound and
 * passes each new heading to every registered listener. Callers get the single instance, add
 * listeners, then call bind to start updates and unbind to stop them. Listeners stay in the list
 * across unbind and bind.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.sj.baselibrary.base.SJBaseApplication;

import java.util.ArrayList;
import java.util.List;

public class CompassUtils {

    /**
     * Last heading received, taken from the first orientation value (the azimuth in degrees for
     * this sensor type). It stays 0 until the first event arrives.
     */
    private float mRotation = 0.0f; // 旋转角度

    private static CompassUtils instance;
    private List<CompassLister> compassListers = new ArrayList<>();

    private CompassUtils() {
    }

    public static CompassUtils getInstance() {
        if (instance == null) {
            instance = new CompassUtils();
        }
        return instance;
    }


    public void addCompassLister(CompassLister compassLister) {
        compassListers.add(compassLister);
    }

    public void removeCompassLister(CompassLister compassLister) {
        compassListers.remove(compassLister);
    }


    public interface CompassLister {
        /**
         * 方向改变
         */
        void onOrientationChange(float orientation);
    }


    /**
     * This is fetched when the instance is created, so the application object must already exist
     * before getInstance is first called.
     */
    private SensorManager mSensorManager = (SensorManager) SJBaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);

    // 传感监听
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器返回旋转的角度
            mRotation = event.values[0];
            // Listeners are called in the order they were added, each with the same heading.
            for (CompassLister compassLister : compassListers) {
                compassLister.onOrientationChange(mRotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    public void unbind() {
        // 解除listener
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    public void bind() {
        //加传感器
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On a device without an orientation sensor nothing is registered, and listeners never
        // receive a value.
        if (sensor != null) {
            mSensorManager.registerListener(mSensorEventListener, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

}
