package com.valdelix.gpspro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * Preferences of the control screens: orbit radius ("around_radius") and the drone's last
 * position ("drone_longitude"/"drone_latitude").
 */
public class SpUtil {

    private static volatile SpUtil spUtil;

    private SpUtil() {
    }

    public static SpUtil getSpUtil() {
        if (spUtil == null) {
            synchronized (SpUtil.class) {
                if (spUtil == null) {
                    spUtil = new SpUtil();
                }
            }
        }
        return spUtil;
    }

    /**
     * Looked up on each call, so the preferences always belong to the running application.
     */
    private SharedPreferences sp() {
        return AppUtils.getApplicationContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public void putSPValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putSPValue(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public int getSPValue(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public float getSPValue(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }
}
