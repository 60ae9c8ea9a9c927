/*
 * Holds the user's distance and height limits plus a beginner switch. It is Serializable so that
 * it can be written to disk as one object, and its fields keep their values between runs.
 */
package com.valdelix.gpspro.bean;

import java.io.Serializable;

/**
 * Distance and height limits the user set, cached between runs.
 */
public class SettingBean implements Serializable {

    /**
     * Ints with no range check; they stay 0 until set.
     */
    private int distance;
    private int height;
    private int backHeight;
    /**
     * False until set.
     */
    private boolean beginner;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackHeight(int backHeight) {
        this.backHeight = backHeight;
    }

    public boolean isBeginner() {
        return beginner;
    }

    public void setBeginner(boolean beginner) {
        this.beginner = beginner;
    }
}
