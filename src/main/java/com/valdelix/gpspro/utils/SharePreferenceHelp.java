package com.valdelix.gpspro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the settings pages read by the control screens: picture quality ("clear") and
 * the stick hand ("hand").
 */
public class SharePreferenceHelp {

    private static volatile SharePreferenceHelp instance;

    private final SharedPreferences mSp;
    private final Context mContext;

    private SharePreferenceHelp(Context context) {
        mContext = context.getApplicationContext();
        mSp = mContext.getSharedPreferences("share_preference_help", Context.MODE_PRIVATE);
    }

    public static SharePreferenceHelp getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            synchronized (SharePreferenceHelp.class) {
                // A new instance when the application changed (a new process, or a new test).
                if (instance == null || instance.mContext != context.getApplicationContext()) {
                    instance = new SharePreferenceHelp(context);
                }
            }
        }
        return instance;
    }

    public void setIntValue(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    /**
     * 0 when nothing is stored.
     */
    public int getIntValue(String key) {
        return mSp.getInt(key, 0);
    }

    public void setBooleanValue(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }
}
