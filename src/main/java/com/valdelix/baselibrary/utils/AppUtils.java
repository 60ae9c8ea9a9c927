/*
 * Static helpers for the whole application. init stores the Application, and the context, version
 * and name getters read from it, so init must be called before they give real values.
 */
package com.valdelix.baselibrary.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Locale;

public class AppUtils {

    /** Screen size in pixels, set by the control screens. */
    public static int WIDTH_PIXELS;
    public static int HEIGHT_PIXELS;

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    /**
     * True for any Chinese locale, such as zh-CN or zh-TW, because only the language prefix is
     * tested.
     */
    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    public static String getVersionName() {
        // Before init, sApplication is null. The exception that follows is caught with the others
        // and gives an empty string.
        try {
            PackageInfo info = sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName() {
        // Before init there is no Application to ask, so an empty name is returned.
        if (sApplication == null) return "";
        ApplicationInfo info = sApplication.getApplicationInfo();
        CharSequence label = sApplication.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
