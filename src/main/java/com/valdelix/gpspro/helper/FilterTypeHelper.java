/*
 * Maps a FilterType to string resources for the filter button: FilterType2Color picks the color
 * text and FilterType2Name the display name. FilterType2Color returns the source color for null,
 * while FilterType2Name switches on its argument directly, so a null argument throws
 * NullPointerException there.
 */
package com.valdelix.gpspro.helper;

import androidx.annotation.StringRes;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.gpspro.R;

/**
 * 滤镜类型 -> 名称 / 滤镜按钮颜色（字符串资源，内容为颜色文本）
 */
public class FilterTypeHelper {

    @StringRes
    public static int FilterType2Color(FilterType filterType) {
        // Null is handled before the switch, because switching on a null enum throws; it gets the
        // same color as SOURCE.
        if (filterType == null) {
            return R.string.filter_color_source;
        }
        switch (filterType) {
            case NONE:
                return R.string.filter_color_none;
            case CYBERPUNK:
                return R.string.filter_color_cyberpunk;
            case FILM:
                return R.string.filter_color_film;
            case RAINBOW:
                return R.string.filter_color_rainbow;
            case THERMAL_VISION:
                return R.string.filter_color_thermal_vision;
            // SOURCE shares the default branch, so any constant not listed above also gets the
            // source color.
            case SOURCE:
            default:
                return R.string.filter_color_source;
        }
    }

    @StringRes
    public static int FilterType2Name(FilterType filterType) {
        switch (filterType) {
            case CYBERPUNK:
                return R.string.filter_cyberpunk;
            case FILM:
                return R.string.filter_film;
            case RAINBOW:
                return R.string.filter_rainbow;
            case THERMAL_VISION:
                return R.string.filter_thermal_vision;
            case SOURCE:
            // NONE has its own color above but shares the source name here.
            case NONE:
            default:
                return R.string.filter_source;
        }
    }
}
