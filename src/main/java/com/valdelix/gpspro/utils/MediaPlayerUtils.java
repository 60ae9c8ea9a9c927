package com.valdelix.gpspro.utils;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.RawRes;

/**
 * Plays one looping alarm sound at a time (the obstacle warning of the GPS screens). play()
 * replaces whatever is playing; stop() ends it.
 */
public class MediaPlayerUtils {

    private static MediaPlayer mediaPlayer;

    public static synchronized void play(Context context, @RawRes int rawId) {
        stop();
        // MediaPlayer.create returns null when the sound cannot be prepared.
        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), rawId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
