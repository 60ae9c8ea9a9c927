/*
 * Copies files bundled in the app's assets to an "assets" folder in the external cache directory,
 * so they can be read by file path. The native obstacle matcher, for example, gets its model path
 * from getPath. copyLoFTR copies the model on a new thread and returns at once, so the file exists
 * at that path only after that thread ends.
 */
package com.valdelix.gpspro.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoftrUtils {
    private static final String OUT_DIR = "assets";


    public static void copyLoFTR(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();

                long start = System.currentTimeMillis();
                File modelFile = new File(getDir(),"LoFTR_teacher.onnx");
                // An existing file is kept, so the copy runs only when the file is missing.
                if (!modelFile.exists()) {
                    copyAssetsFile(AppUtils.getApplicationContext(), "LoFTR_teacher.onnx", modelFile.getAbsolutePath());
                }
                LogUtils.print("写文件耗时",  (System.currentTimeMillis()  - start));

            }
        };
        thread.start();
    }

    public static File getDir(){
        File file = new File(AppUtils.getApplicationContext().getExternalCacheDir(), OUT_DIR);
        if (!file.exists()) {
            file.mkdirs();  //若文件夹不存在，则创建
        }
        return file;
    }

    public static String getPath(String name){
        File file = new File(getDir(), name);
        return file.getAbsolutePath();
    }

    public static void copyAssetsFolder(Context context, String from, String to) {
        String[] names;
        try {
            names = context.getResources().getAssets().list(from);
        } catch (IOException e) {
            return;
        }
        File file = new File(to);
        if (!file.exists()) {
            file.mkdirs();  //若文件夹不存在，则创建
        }
        // Each listed name is copied as one file; subfolders are not walked.
        for (String name : names) {
            copyAssetsFile(context, from + "/" + name, to + "/" + name);
        }
    }

    private static void copyAssetsFile(Context context, String from, String to) {
        try {
            File file = new File(to);
            // Any old file is deleted first, then the asset is streamed over in 1 KB chunks until
            // read returns -1. An IOException only prints a trace.
            if (file.exists()) {
                file.delete();
            }
            InputStream is = context.getAssets().open(from);
            OutputStream os = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
