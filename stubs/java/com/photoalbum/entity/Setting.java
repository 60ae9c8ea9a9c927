// Replaces the unpublished photoalbum library's entity.Setting (album configuration): the save
// path the album lists, the player class for videos, the grid columns and the date header colour.
package com.photoalbum.entity;

import android.app.Activity;
import android.graphics.Color;

public class Setting {

    /**
     * Folder the album lists (photos and videos are found in it and in its sub-folders). The
     * instance builder method of the same name sets this field too.
     */
    public static String savePath;

    private static Setting instance;

    private Class<? extends Activity> mp4;
    private int spanCountPhoto = 4;
    private int spanCountVideo = 4;
    private int spanCountRemote = 4;
    private int dateColor = Color.BLACK;

    public static Setting getInstance() {
        if (instance == null) {
            instance = new Setting();
        }
        return instance;
    }

    public Setting savePath(String path) {
        savePath = path;
        return this;
    }

    /**
     * The activity that plays a video file. It is started with the file's absolute path in the
     * String extra {@link #EXTRA_PATH}.
     */
    public Setting mp4(Class<? extends Activity> cls) {
        mp4 = cls;
        return this;
    }

    public Setting spanCountPhoto(int count) {
        spanCountPhoto = count;
        return this;
    }

    public Setting spanCountVideo(int count) {
        spanCountVideo = count;
        return this;
    }

    public Setting spanCountRemote(int count) {
        spanCountRemote = count;
        return this;
    }

    public Setting dateColor(int color) {
        dateColor = color;
        return this;
    }

    public static final String EXTRA_PATH = "path";

    public Class<? extends Activity> getMp4() {
        return mp4;
    }

    public int getSpanCountPhoto() {
        return spanCountPhoto;
    }

    public int getSpanCountVideo() {
        return spanCountVideo;
    }

    public int getDateColor() {
        return dateColor;
    }
}
