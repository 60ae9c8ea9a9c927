package com.valdelix.baselibrary.log;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log file in the "log" folder of BaseApplication.onGetLogFolder(). A file that
 * grows past ConfigureInfo.LOG_SIZE is continued in a new file with the next number.
 */
public class LogManager {

    public static final String LOG_DIR = "log";
    public static final String LOG_SUFFIX = ".txt";

    private static final LogManager INSTANCE = new LogManager();

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private String mFileName;
    private File mFile;
    private Writer mWriter;
    private int mPart;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public static File getLogFolder() {
        File folder = BaseApplication.getInstance() == null ? null : BaseApplication.getInstance().onGetLogFolder();
        return folder == null ? null : new File(folder, LOG_DIR);
    }

    public synchronized void init(String fileName) {
        close();
        mFileName = fileName;
        mPart = 0;
        open();
    }

    private void open() {
        File folder = getLogFolder();
        if (folder == null || mFileName == null) return;
        if (!folder.exists()) folder.mkdirs();
        String name = mPart == 0 ? mFileName : mFileName + "-" + mPart;
        mFile = new File(folder, name + LOG_SUFFIX);
        try {
            mWriter = new FileWriter(mFile, true);
        } catch (IOException e) {
            mWriter = null;
        }
    }

    public void addLog(String log) {
        addLog(true, log);
    }

    /**
     * @param showTime false writes the text as it is, without the time prefix
     */
    public synchronized void addLog(boolean showTime, String log) {
        if (mWriter != null && !mFile.exists()) {
            // the log viewer deleted the files: start the file again
            close();
            open();
        }
        if (mWriter == null) return;
        try {
            if (showTime) mWriter.write(mTimeFormat.format(new Date()) + " ");
            mWriter.write(log + "\n");
            mWriter.flush();
            if (mFile.length() > ConfigureInfo.LOG_SIZE) {
                mWriter.close();
                mPart++;
                open();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Logs that are also meant to be read on the screen: they go to the file with a marker.
     */
    public void addDisplayLog(String log) {
        addLog(true, "[D] " + log);
    }

    public void addExceptionLog(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        addLog(true, "[E] " + sw);
    }

    public synchronized void close() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
            }
            mWriter = null;
        }
    }
}
