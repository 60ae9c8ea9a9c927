package com.valdelix.gpspro.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Firmware files for the drone upgrade: the ones bundled in assets/firmware are copied to the
 * app's external "firmware" folder, where the upgrade reads them.
 */
public class FirmwareUtils {

    public static final String FIRMWARE_DIR = "firmware";

    public static void initFile(Context context) {
        new Thread(() -> copyAssetDir(context, FIRMWARE_DIR), "initFirmware").start();
    }

    public static void copyAssetDir(Context context, String dir) {
        File out = context.getExternalFilesDir(dir);
        if (out == null) return;
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(dir);
            if (names == null) return;
            for (String name : names) {
                File target = new File(out, name);
                if (target.exists()) continue;
                try (InputStream in = assets.open(dir + "/" + name); OutputStream os = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
        } catch (IOException ignored) {
        }
    }
}
