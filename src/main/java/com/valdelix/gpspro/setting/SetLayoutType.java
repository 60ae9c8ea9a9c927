/*
 * Enumerates the setting pages, each with an int position and a string value; getType maps a
 * position back to its constant.
 */
package com.valdelix.gpspro.setting;

public enum SetLayoutType {
    DATA(0, "data"),
    AROUND(1, "control"),
    CALIBRATION(2, "calibration"),
    FIRMWARE(3, "firmware"),
    TF(4, "tf"),
    CAMERA(5, "camera"),
    JANPAHAND(6, "janpahand"),
    SCREEN_SWITCH(7, "screen_switch");

    private int position;
    private String value;

    SetLayoutType(int i, String v) {
        this.value = v;
        this.position = i;
    }

    /**
     * Linear search over values(); a position with no constant, such as 8 or -1, yields null, so
     * callers must check.
     */
    public static SetLayoutType getType(int i) {
        for (SetLayoutType type : values()) {
            if (type.getPosition() == i) {
                return type;
            }

        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }
}
