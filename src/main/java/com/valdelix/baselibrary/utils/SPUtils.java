package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the base library (e.g. the detected "protocol").
 */
public class SPUtils {

    private static volatile SPUtils instance;

    private final SharedPreferences mSp;
    private final Context mContext;

    private SPUtils(Context context) {
        mContext = context.getApplicationContext();
        mSp = mContext.getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            synchronized (SPUtils.class) {
                // A new instance when the application changed (a new process, or a new test).
                if (instance == null || instance.mContext != context.getApplicationContext()) {
                    instance = new SPUtils(context);
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }
}
