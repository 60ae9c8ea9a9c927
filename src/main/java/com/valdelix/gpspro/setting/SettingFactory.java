package com.valdelix.gpspro.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the settings pages by type. The popup registers its pages once (on its first
 * show) and then swaps them into its frame; device statuses fan out to every page.
 */
public class SettingFactory {

    private static final Map<SetLayoutType, BaseLayout> LAYOUTS = new LinkedHashMap<>();

    /**
     * Registers the page (a page added again for the same type replaces the old one) and fills
     * it once.
     */
    public static void add(SetLayoutType type, BaseLayout layout) {
        if (layout == null) {
            return;
        }
        LAYOUTS.put(type, layout);
        layout.initData();
    }

    /**
     * Shows the page of this type as the frame's only child.
     */
    public static void replace(SetLayoutType type, FrameLayout frameLayout) {
        BaseLayout layout = LAYOUTS.get(type);
        if (layout == null || frameLayout == null) {
            return;
        }
        View view = layout.getView();
        frameLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frameLayout.addView(view);
        layout.onResume();
    }

    public static <T> void onNotifyStatus(int status, T data) {
        for (BaseLayout layout : LAYOUTS.values()) {
            layout.onNotifyStatus(status, data);
        }
    }

    /**
     * The popup closes: every page releases what it holds (pending sends, loading popups). The
     * pages stay registered, because the popup registers them only once.
     */
    public static void onDestroy() {
        for (BaseLayout layout : LAYOUTS.values()) {
            layout.onDestroy();
        }
    }
}
