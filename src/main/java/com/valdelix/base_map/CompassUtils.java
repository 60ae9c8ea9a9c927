/*
 * Turns raw accelerometer and magnetic-field readings into a compass heading and pushes it to one
 * listener. Each sensor event blends its reading into that sensor's smoothed vector. Once both
 * sensors have reported, the two vectors build a rotation matrix, and its azimuth, converted to
 * degrees, goes to the listener. Setting the listener is what starts the sensors.
 */
package com.valdelix.base_map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Phone heading from the accelerometer and the magnetic sensor. The heading is the direction the top of the
 * phone (held in portrait) points to, in degrees clockwise from magnetic north (0..360). The sensors are
 * registered once a listener is set; callers in landscape add 90 themselves.
 */
public class CompassUtils implements SensorEventListener {
    /** Share of the previous reading kept in each new one, which steadies the needle. */
    private static final float FILTER = 0.8f;

    private final SensorManager sensorManager;
    /**
     * These smoothed vectors outlive single events, since each heading needs the latest of both
     * sensors. The rotation and orientation arrays are output buffers reused on every event.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    /**
     * Each flag stays false until its sensor's first reading, so that reading is copied as is
     * instead of being blended with the zeros the arrays start with.
     */
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private boolean registered = false;
    private CompassLister compassLister;

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCompassLister(CompassLister compassLister) {
        this.compassLister = compassLister;
        // Sensors are registered at most once, so later calls only swap the callback. Without an
        // accelerometer or a magnetic sensor nothing is registered and no heading is ever
        // delivered. The flag then stays false, so the next call tries again.
        if (!registered && sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetic != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
                registered = true;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            hasGravity = smooth(gravity, event.values, hasGravity);
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            hasGeomagnetic = smooth(geomagnetic, event.values, hasGeomagnetic);
        } else {
            return;
        }
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        // getRotationMatrix returns false when it can't build a matrix, for example in free fall,
        // and that event is dropped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth comes in radians from -π to π. Adding 360 and taking the remainder maps it
        // to 0..360: -90° becomes 270 and 30° stays 30.
        float direction = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        if (compassLister != null) {
            compassLister.onOrientationChange(direction);
        }
    }

    /**
     * This is a low-pass filter. With 10 kept and 20 arriving, the result is 10 × 0.8 + 20 × 0.2 =
     * 12. It always returns true, so the caller's flag is set after the first reading.
     */
    private static boolean smooth(float[] target, float[] values, boolean hasValue) {
        for (int i = 0; i < 3; i++) {
            target[i] = hasValue ? target[i] * FILTER + values[i] * (1 - FILTER) : values[i];
        }
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CompassLister {
        void onOrientationChange(float phoneDirection);
    }
}
