/*
 * Maps a FilterType to a new filter or a new single-filter group. Each call builds fresh GL
 * objects, so it runs on the GL thread, and the caller owns and must release the result.
 */
package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.advanced.CyberpunkFilter;
import com.valdelix.baselibrary.egl.filter.advanced.FilmFilter;
import com.valdelix.baselibrary.egl.filter.advanced.RainbowFilter;
import com.valdelix.baselibrary.egl.filter.advanced.ThermalVisionFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

/**
 * 滤镜工厂：FilterType -> 滤镜 / 滤镜组（须在 GL 线程调用）
 */
public class FilterManager {

    /**
     * The group for the type ParamsManager holds.
     */
    public static AFilterGroup getFilterGroup() {
        return getFilterGroup(ParamsManager.getInstance().getFilterType());
    }

    public static AFilterGroup getFilterGroup(FilterType filterType) {
        // A null type becomes SOURCE, so the group always records a real type.
        return new AFilterGroup(filterType == null ? FilterType.SOURCE : filterType);
    }

    /**
     * SOURCE and NONE draw the picture unchanged.
     */
    public static AFilter createFilter(FilterType filterType) {
        if (filterType == null) {
            return new AFilter();
        }
        switch (filterType) {
            case CYBERPUNK:
                return new CyberpunkFilter();
            case FILM:
                return new FilmFilter();
            case RAINBOW:
                return new RainbowFilter();
            case THERMAL_VISION:
                return new ThermalVisionFilter();
            case SOURCE:
            case NONE:
            // The default branch also catches any type without its own case, giving the plain
            // pass-through filter.
            default:
                return new AFilter();
        }
    }
}
