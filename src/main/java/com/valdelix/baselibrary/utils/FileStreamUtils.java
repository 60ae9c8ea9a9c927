/*
 * Saves a stream to a timestamped file in a stream folder under the app's external cache
 * directory, either as raw bytes named .h265 or as text named .txt. createFile opens one of the
 * two outputs and must come first. Each write overload feeds only its own output and does nothing
 * while that output is unopened, and close flushes and closes both.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileStreamUtils {

    /**
     * Opened by createFile for any type other than 1.
     */
    BufferedOutputStream outStream = null;

    /**
     * Opened by createFile for type 1, in the platform default charset since none is given.
     */
    OutputStreamWriter outputStreamWriter = null;

    /**
     * 创建文件
     * @param fileType 0-裸流，1-txt
     */
    public void createFile(int fileType){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.ENGLISH);
        String fileName = "vs_stream_" + formatter.format(new Date()) + ".h265";
        if(fileType == 1){
            fileName = "vs_stream_" + formatter.format(new Date()) + ".txt";
        }
        File files = new File(BaseApplication.getInstance().getExternalCacheDir(), "stream");
        File mFile = new File(files, fileName);
        // FileOutputStream fails if the folder is missing, so the folder is created on first use.
        if (!mFile.getParentFile().exists())
            mFile.getParentFile().mkdirs();
        try {
            if(fileType == 1){
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mFile));
            }else{
                outStream = new BufferedOutputStream(new FileOutputStream(mFile));
            }
        } catch (FileNotFoundException e) {
            // The exception is only printed and no field is assigned, so later writes are skipped.
            e.printStackTrace();
        }
        LogUtils.d("裸流文件路径",mFile.getPath());
    }

    /**
     * 写入数据
     */
    public void write(String data){
        try {
            if(outputStreamWriter != null && data != null){
                outputStreamWriter.write(data);
                // Flushed on every call so each piece reaches the file at once.
                outputStreamWriter.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入数据
     */
    public void write(byte[] buffer){
        try {
            if(outStream != null && buffer != null){
                outStream.write(buffer);
                outStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void close(){
        LogUtils.d("停止");
        try {
            if(outStream != null){
                outStream.flush();
                outStream.close();
            }
            if(outputStreamWriter != null){
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
