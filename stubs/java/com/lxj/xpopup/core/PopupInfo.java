/*
 * Replacement for XPopup's popup options (XPopup is not served): what XPopup.Builder collects.
 */
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public int maxHeight = 0;
    public int offsetX = 0;
    public PopupAnimation popupAnimation = PopupAnimation.ScaleAlphaFromCenter;
}
