/*
 * Plays the voice prompt that matches an alert tag through SoundPoolUtils, but skips a tag equal
 * to the last one played. A repeated alert therefore sounds once until a different tag arrives or
 * release() clears the memory. For example, play(3), play(3), play(8), play(3) sounds distance,
 * then height, then distance again.
 */
package com.valdelix.gpspro.utils;

import com.valdelix.gpspro.R;

public class SoundTipsUtils {

    /**
     * 0 means nothing has played yet, and none of the tag constants is 0, so after start or
     * release() any of them sounds on its first play().
     */
    public static int currentTag = 0;
    public static final int geomagnetic_interference = 1;
    public static final int geomagnetic_malfunction = 2;
    public static final int distance_limit = 3;
    public static final int down = 4;
    public static final int down_cancel = 5;
    public static final int fly = 6;
    public static final int gps_mode = 7;
    public static final int height_limit = 8;
    public static final int indoor_mode = 9;
    public static final int low_power = 10;
    public static final int plane_return = 11;
    public static final int return_cancel = 12;
    public static final int wind_warning = 13;

    public static void play(int tag){
        if(currentTag == tag){
            return;
        }
        // A tag outside 1 to 13 plays nothing, yet it still becomes currentTag below.
        switch (tag){
            case geomagnetic_interference:
                SoundPoolUtils.play(R.raw.compass_disturbed);
                break;
            case geomagnetic_malfunction:
                SoundPoolUtils.play(R.raw.compass_malfunction);
                break;
            case distance_limit:
                SoundPoolUtils.play(R.raw.distance_limit);
                break;
            case down:
                SoundPoolUtils.play(R.raw.down);
                break;
            case down_cancel:
                SoundPoolUtils.play(R.raw.down_cancel);
                break;
            case fly:
                SoundPoolUtils.play(R.raw.fly);
                break;
            case gps_mode:
                SoundPoolUtils.play(R.raw.gps_mode);
                break;
            case height_limit:
                SoundPoolUtils.play(R.raw.height_limit);
                break;
            case indoor_mode:
                SoundPoolUtils.play(R.raw.indoor_mode);
                break;
            case low_power:
                SoundPoolUtils.play(R.raw.low_power);
                break;
            case plane_return:
                SoundPoolUtils.play(R.raw.plane_return);
                break;
            case return_cancel:
                SoundPoolUtils.play(R.raw.return_cancel);
                break;
            case wind_warning:
                SoundPoolUtils.play(R.raw.wind_warning);
                break;
        }

        currentTag = tag;
    }

    public static void release(){
        // After this, the same tag as before sounds again on its next play().
        currentTag = 0;
    }
}
