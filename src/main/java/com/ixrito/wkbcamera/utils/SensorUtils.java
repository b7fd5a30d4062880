/*
 * Classifies the device's tilt from accelerometer readings into one of four orientations and
 * reports each change to a listener. Readings arrive only between register and unregister; the
 * inner listener updates mOrientation and currentOrientation, and getDegree turns the latter into
 * an angle.
 */
package com.ixrito.wkbcamera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorUtils {
    private static final String TAG = "########";
    private static final int ORIENTATION_ROTATION_90 = 0;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_ROTATION_270 = 8;
    private static final int ORIENTATION_ROTATION_180 = 9;
    /**
     * Last orientation accepted from the sensor, used to detect changes; starts as portrait.
     */
    private int mOrientation = ORIENTATION_PORTRAIT;
    /**
     * Orientation that getDegree reads; it only moves when a listener was supplied.
     */
    private int currentOrientation = mOrientation;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    private CustomSensorEventListener customSensorEventListener;
    private OrientationChangeListener orientationChangeListener;

    public SensorUtils(Context ctx, OrientationChangeListener orientationChangeListener){
        this.orientationChangeListener = orientationChangeListener;
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        customSensorEventListener = new CustomSensorEventListener();
    }

    /**
     * Before the first accepted reading this returns 0, since the state starts as portrait; after
     * ORIENTATION_ROTATION_90 it returns -90 and after ORIENTATION_ROTATION_270 it returns 90.
     */
    public int getDegree(){
        int degree = 0;
        switch (currentOrientation){
            case ORIENTATION_PORTRAIT://垂直
                degree = 0;
                break;
            case ORIENTATION_ROTATION_90://翻转90
                degree = -90;
                break;
            case ORIENTATION_ROTATION_180://翻转180
                degree = 180;
                break;
            case ORIENTATION_ROTATION_270://翻转270
                degree = 90;
                break;
        }
        return degree;
    }



    private class CustomSensorEventListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (null == event.sensor) {
                return;
            }
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float ax = event.values[0];
            float ay = event.values[1];
            float az = event.values[2];


            int orientation = -1;
            // The axis carrying more of gravity decides: ax=9.5, ay=0.5 gives
            // ORIENTATION_ROTATION_90; equal magnitudes fall through to the vertical branch.
            if (Math.abs(ax) > Math.abs(ay)) {
                if (ax > 0) {//home键在右侧
                    orientation = ORIENTATION_ROTATION_90;
                } else {//home键在左侧
                    orientation = ORIENTATION_ROTATION_270;
                }
            } else {
                if (ay > 0) {//home键在下侧
                    orientation = ORIENTATION_PORTRAIT;
                } else {//home键在上侧
                    orientation = ORIENTATION_ROTATION_180;
                }
            }

            // A change counts only when az is below 8, so a device lying nearly flat, with az near
            // 9.8, keeps its previous orientation; az=9.0 is ignored.
            if (mOrientation != orientation && az < 8) {
                if (null != orientationChangeListener) {
                    currentOrientation = orientation;
                    orientationChangeListener.onOrientationChange(orientation);

                }
                // Recorded even when no listener is set, so later readings compare against it.
                mOrientation = orientation;
            }
        }
    }

    /**
     * Starts callbacks at the normal sensor rate; pair with unregister so the listener stops
     * receiving readings.
     */
    public void register(){
        mSensorManager.registerListener(customSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister(){
        mSensorManager.unregisterListener(customSensorEventListener,mSensor);
    }


    public interface OrientationChangeListener{
        void onOrientationChange(int orientation);
    }
}
