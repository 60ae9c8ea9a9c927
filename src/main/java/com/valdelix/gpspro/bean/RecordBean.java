package com.valdelix.gpspro.bean;

/**
 * One flight record, stored by LiteDao: start time and duration in milliseconds, and the maximum
 * horizontal speed (m/s), altitude (m) and distance from home (m) seen during the flight.
 */
public class RecordBean {

    private long time;
    private long duration;
    private float speed;
    private float altitude;
    private float mileage;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }
}
