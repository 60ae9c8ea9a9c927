package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.HeliwayRockerView;

/**
 * Gravity control: the phone's tilt drives a stick. The attitude at start is the neutral one; a
 * tilt of about 30 degrees from it (gravity component of 5 m/s²) gives full stick. The screen is
 * held in landscape, so tilting the right edge down steers right and tilting the top edge away
 * steers forward.
 */
public class GravityUtils implements SensorEventListener {

    private static final float FULL_TILT = 5f;

    private final SensorManager sensorManager;
    private HeliwayRockerView rockerView;
    private boolean hasNeutral = false;
    private float neutralX, neutralY;

    public GravityUtils(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns false when the phone has no accelerometer.
     */
    public boolean startGravityControl(HeliwayRockerView rockerView) {
        if (sensorManager == null) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        this.rockerView = rockerView;
        hasNeutral = false;
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void closeGravityControl() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (rockerView != null) {
            rockerView.moveTo(0, 0);
            rockerView = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rockerView == null) {
            return;
        }
        // In landscape the device's y axis runs along the screen's width and its x axis along the
        // screen's height.
        float ax = event.values[0];
        float ay = event.values[1];
        if (!hasNeutral) {
            neutralX = ax;
            neutralY = ay;
            hasNeutral = true;
        }
        float right = (ay - neutralY) / FULL_TILT;
        float forward = (neutralX - ax) / FULL_TILT;
        rockerView.moveTo(right, forward);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
