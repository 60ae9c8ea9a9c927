package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stick of the GPS control screens. getValueX/getValueY give 0..valueMax in screen directions:
 * x grows to the right and y grows downwards (top 0), so the consumers invert y. The centre is
 * valueMax/2.
 */
public class MyRockerGroupView extends RockerGroupView {

    private int valueMax = 127;

    public MyRockerGroupView(Context context) {
        super(context);
        showRocker(true);
    }

    public MyRockerGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showRocker(true);
    }

    public void setValueMax(int valueMax) {
        this.valueMax = valueMax;
    }

    public int getValueMax() {
        return valueMax;
    }

    public int getValueX() {
        return Math.round((knobX + 1f) * valueMax / 2f);
    }

    public int getValueY() {
        return Math.round((1f - knobY) * valueMax / 2f);
    }

    public void setCanTouch(boolean canTouch) {
        setTouch(canTouch);
        if (!canTouch) {
            setKnob(0, 0);
        }
    }
}
