package com.valdelix.baselibrary.egl.filter.type;

/**
 * 实时滤镜类型。SOURCE 原画（关闭滤镜），NONE 未选滤镜（同样不加效果）；其余为 egl/filter/advanced 的四个滤镜
 */
public enum FilterType {
    SOURCE,
    NONE,
    CYBERPUNK,
    FILM,
    RAINBOW,
    THERMAL_VISION
}
