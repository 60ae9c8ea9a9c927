package com.valdelix.gpspro.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import androidx.annotation.RawRes;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.gpspro.R;

/**
 * App-wide SoundPool for the voice prompts (SoundTipsUtils) and the looping obstacle warning of
 * the normal control screen. A sound is loaded on its first use; when it is not ready yet, it is
 * played as soon as its load completes.
 */
public class SoundPoolUtils {

    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();
    /** soundId waiting for its load to finish -> loop count (0 once, -1 endless). */
    private static final SparseIntArray pending = new SparseIntArray();
    private static int warningStreamId;
    private static boolean warningOn;

    private static synchronized SoundPool getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                synchronized (SoundPoolUtils.class) {
                    int loop = pending.get(sampleId, Integer.MIN_VALUE);
                    if (loop == Integer.MIN_VALUE || status != 0) {
                        return;
                    }
                    pending.delete(sampleId);
                    // The warning may have been stopped while it was loading.
                    if (loop == -1 && !warningOn) {
                        return;
                    }
                    int streamId = pool.play(sampleId, 1, 1, 1, loop, 1);
                    if (loop == -1) {
                        warningStreamId = streamId;
                    }
                }
            });
        }
        return soundPool;
    }

    private static synchronized int start(@RawRes int rawId, int loop) {
        SoundPool pool = getSoundPool();
        int soundId = soundIds.get(rawId);
        if (soundId == 0) {
            soundId = pool.load(AppUtils.getApplicationContext(), rawId, 1);
            soundIds.put(rawId, soundId);
        }
        int streamId = pool.play(soundId, 1, 1, 1, loop, 1);
        if (streamId == 0) {
            pending.put(soundId, loop);
        }
        return streamId;
    }

    public static void play(@RawRes int rawId) {
        start(rawId, 0);
    }

    public static synchronized void startPlayOAWarning() {
        warningOn = true;
        warningStreamId = start(R.raw.oa_warning2, -1);
    }

    public static synchronized void stopPlayOAWarning() {
        warningOn = false;
        if (soundPool != null && warningStreamId != 0) {
            soundPool.stop(warningStreamId);
        }
        warningStreamId = 0;
    }
}
