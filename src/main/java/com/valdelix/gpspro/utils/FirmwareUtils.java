package com.valdelix.gpspro.utils;

import android.content.Context;

import java.io.File;

/**
 * Firmware files for the drone upgrade: the ones bundled in assets/firmware are copied to the
 * app's external "firmware" folder, where the upgrade reads them.
 */
public class FirmwareUtils {

    public static final String FIRMWARE_DIR = "firmware";

    public static void initFile(Context context) {
        new Thread(() -> copyAssetDir(context, FIRMWARE_DIR), "initFirmware").start();
    }

    /** Copies assets/dir into the app's external folder of the same name. */
    public static void copyAssetDir(Context context, String dir) {
        File out = context.getExternalFilesDir(dir);
        if (out != null) LoftrUtils.copyAssetsFolder(context, dir, out.getPath());
    }
}
