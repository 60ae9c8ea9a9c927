package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stick of the normal control screen. getXV/getYV give 0..max on each axis with the centre at
 * max/2 (127 for 255): left and down are 0, right and up are max.
 */
public class HeliwayRockerView extends RockerGroupView {

    private int maxX = 255;
    private int maxY = 255;

    public HeliwayRockerView(Context context) {
        super(context);
    }

    public HeliwayRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getXV() {
        return (int) ((knobX + 1f) * maxX / 2f);
    }

    public int getYV() {
        return (int) ((knobY + 1f) * maxY / 2f);
    }

    /**
     * Drives the stick from outside (GravityUtils), deflection -1..1 per axis, y upwards.
     */
    public void moveTo(float x, float y) {
        setKnob(x, y);
    }
}
