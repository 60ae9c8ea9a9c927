package com.valdelix.gpspro.music;

import android.content.Context;

import com.valdelix.gpspro.utils.FirmwareUtils;

/**
 * Music for the music (edit) mode: the pieces bundled in assets/music are copied to the app's
 * external "music" folder.
 */
public class MusicUtils {

    public static final String MUSIC_DIR = "music";

    public static void initMusicFile(Context context) {
        new Thread(() -> FirmwareUtils.copyAssetDir(context, MUSIC_DIR), "initMusic").start();
    }
}
