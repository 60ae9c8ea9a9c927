package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import androidx.annotation.RawRes;

/**
 * Short effect sounds of the control screens (shutter, countdown, record start, trim clicks). Each
 * raw sound is loaded into one shared SoundPool on first use; a sound that is not loaded yet plays
 * when its load completes.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();
    private static final SparseIntArray pending = new SparseIntArray();

    private static synchronized SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                synchronized (SoundPoolUtil.class) {
                    if (pending.get(sampleId) != 0 && status == 0) {
                        pending.delete(sampleId);
                        pool.play(sampleId, 1, 1, 1, 0, 1);
                    }
                }
            });
        }
        return soundPool;
    }

    public static synchronized void play(Context context, @RawRes int rawId) {
        SoundPool pool = getSoundPool();
        int soundId = soundIds.get(rawId);
        if (soundId == 0) {
            soundId = pool.load(context.getApplicationContext(), rawId, 1);
            soundIds.put(rawId, soundId);
        }
        if (pool.play(soundId, 1, 1, 1, 0, 1) == 0) {
            pending.put(soundId, 1);
        }
    }
}
