/*
 * Watches the accelerometer from construction until stop() and turns a strong shake into one
 * listener call, at least a second apart; without a sensor manager or accelerometer nothing is
 * registered and no shake is ever reported.
 */
package com.baidu.platform.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/** Listens to the accelerometer from its construction until stop(); a strong shake calls the listener, at most once a second. */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G = 2.5f;
    private static final long MIN_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private final OnShakeListener listener;
    /**
     * Starting one interval below zero lets the first shake through at any clock time, since
     * elapsedRealtime() is never negative.
     */
    private long lastShake = -MIN_INTERVAL_MS;

    public ShakeDetector(Context context, OnShakeListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Size of the acceleration in multiples of gravity: a device at rest reads about 1, while
        // x=0, y=0, z=29.4 gives 29.4 / 9.81 ≈ 3.0, above the 2.5 threshold.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // With a shake counted at 5000 ms, one at 5600 is dropped (600 < 1000) and one at 6000
        // counts.
        if (g > SHAKE_G && now - lastShake >= MIN_INTERVAL_MS) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
