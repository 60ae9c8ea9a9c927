package com.valdelix.baselibrary.connect.image;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Reassembles a picture the device sends back over USB (cmd 0x04 replies, at most 501 bytes a
 * block). Blocks are appended until the JPEG end marker FF D9; the picture is then written to
 * BaseApplication.SAVE_PATH.
 */
public class RemoteImageManager {

    private static volatile RemoteImageManager mInstance;
    private final ByteArrayOutputStream mImage = new ByteArrayOutputStream();

    public static RemoteImageManager getInstance() {
        if (mInstance == null) {
            synchronized (RemoteImageManager.class) {
                if (mInstance == null)
                    mInstance = new RemoteImageManager();
            }
        }
        return mInstance;
    }

    public synchronized void readUsbRemoteImage(byte[] data) {
        if (data == null || data.length == 0) return;
        // A block that starts a JPEG (FF D8) drops whatever an earlier, unfinished picture left.
        if (data.length >= 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8)
            mImage.reset();
        mImage.write(data, 0, data.length);
        int n = data.length;
        if (n >= 2 && data[n - 2] == (byte) 0xFF && data[n - 1] == (byte) 0xD9) {
            File file = new File(BaseApplication.SAVE_PATH, "remote_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                mImage.writeTo(out);
                LogManager.getInstance().addDisplayLog("USB 远程图片：" + file.getAbsolutePath());
            } catch (Exception e) {
                LogUtils.e("readUsbRemoteImage : " + e.getMessage());
                LogManager.getInstance().addExceptionLog(e);
            }
            mImage.reset();
        }
    }
}
