package com.valdelix.baselibrary.connect.image;

/**
 * Builds the payload of the USB photograph command (cmd 0x04): one byte, 1 = take a picture on the
 * device, 0 = stop/cancel.
 */
public class RemoteImageHelper {

    /**
     * 图片保存方式
     */
    public enum SaveType {
        //本地保存，同时飞机端保存原图
        LOCAL_REMOTE_ORIGINAL
    }

    public static byte[] remote(boolean isPhotograph) {
        return new byte[]{(byte) (isPhotograph ? 1 : 0)};
    }
}
