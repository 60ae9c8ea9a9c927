package com.valdelix.baselibrary.egl.util;

/**
 * 显示方式：SINGLE 单屏，DUAL 左右分屏（VR）
 */
public enum Display {
    SINGLE,
    DUAL
}
