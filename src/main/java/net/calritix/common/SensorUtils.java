/*
 * Watches the default accelerometer and calls a TriggerListener when motion settles. Each reading
 * is truncated to whole numbers and compared with the previous reading. A change from moving to
 * still arms a trigger, and the first later reading more than 500 ms after that moment fires it
 * once. register starts the readings and unregister stops them.
 */
package net.calritix.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class SensorUtils {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private CustomSensorEventListener customSensorEventListener;
    private TriggerListener triggerListener;

    public SensorUtils(Context context, TriggerListener listener) {
        triggerListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        customSensorEventListener = new CustomSensorEventListener();
    }

    public void register() {
        mSensorManager.registerListener(customSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        mSensorManager.unregisterListener(customSensorEventListener, mSensor);
    }

    public interface TriggerListener {
        public void trigger();
    }

    private class CustomSensorEventListener implements SensorEventListener {

        private static final int DELAY_DURATION = 500;
        private long lastStaticStamp = 0;
        private boolean trigger = false;
        private int lastX;
        private int lastY;
        private int lastZ;
        private double lastValue;
        private Calendar mCalendar;
        /**
         * Because readings are whole numbers, the change is the square root of an integer. A step
         * of 1 on a single axis gives 1.0 and counts as still, while a step of 1 on two axes gives
         * about 1.414 and counts as moving.
         */
        private float DELTA = 1.4f;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        // Fires the trigger once the device has stayed still for DELAY_DURATION ms after moving
        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor mSensor = event.sensor;
            if (mSensor == null) {
                return;
            }
            if (mSensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                int x = (int) event.values[0];
                int y = (int) event.values[1];
                int z = (int) event.values[2];
                mCalendar = Calendar.getInstance();
                long stamp = mCalendar.getTimeInMillis();
                int px = Math.abs(lastX - x);
                int py = Math.abs(lastY - y);
                int pz = Math.abs(lastZ - z);
                double value = Math.sqrt(px * px + py * py + pz * pz);
                // Arms only on the transition from moving to still; the first event cannot arm
                // because lastValue starts at 0. A new transition while armed moves
                // lastStaticStamp forward.
                if (value <= DELTA && lastValue > DELTA) {
                    lastStaticStamp = stamp;
                    trigger = true;
                }
                if (trigger) {
                    // Only elapsed time is checked here, not whether readings stayed at or below
                    // DELTA. The check runs only when an event arrives, so firing happens at the
                    // first event past 500 ms.
                    if (stamp - lastStaticStamp > DELAY_DURATION) {
                        trigger = false;
                        if (triggerListener != null) {
                            triggerListener.trigger();
                        }
                    }
                }
                lastX = x;
                lastY = y;
                lastZ = z;
                lastValue = value;
            }
        }

    }

}
