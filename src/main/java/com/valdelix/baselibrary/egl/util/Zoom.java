/*
 * Zoom modes passed with a scale to setZoomScale and ParamsManager.
 */
package com.valdelix.baselibrary.egl.util;

/**
 * 放大行为：CENTER_INVARIANT 以画面中心放大（中心不变）；CENTER_VARIABLE 放大中心随平移变化
 */
public enum Zoom {
    CENTER_INVARIANT,
    CENTER_VARIABLE
}
