/*
 * Replacement for XPopup's PopupAnimation (XPopup is not served): how a popup comes onto the screen.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter,
    TranslateFromRight
}
