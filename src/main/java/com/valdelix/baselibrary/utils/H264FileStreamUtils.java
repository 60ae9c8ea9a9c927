/*
 * Writes raw H.264 data to a fixed file under BaseApplication.SAVE_PATH. createFile must be called
 * first, after which write appends and flushes each chunk, and close ends the stream.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class H264FileStreamUtils {

    BufferedOutputStream outStream = null;

    /**
     *  创建文件
     */
    public void createFile() {
        // 创建文件
        File file = new File(BaseApplication.SAVE_PATH, "h264Stream.h264");
        try {
            // FileOutputStream truncates any existing file, so each createFile starts a new
            // stream.
            outStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            // A missing or unwritable path becomes an unchecked exception.
            throw new RuntimeException(e);
        }
        LogUtils.d("裸流文件路径",file.getPath());
    }

    /**
     * 写入数据
     * @param data
     */
    public void write(byte[] data) {
        try {
            // Before createFile, and for null data, this call does nothing.
            if (outStream != null && data != null) {
                outStream.write(data);
                outStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭文件
     */
    public void close(){
        try {
            if(outStream!=null) {
                outStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
