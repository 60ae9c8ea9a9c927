package com.valdelix.gpspro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.cache.ACache;

import butterknife.ButterKnife;

/**
 * A page of the settings popup. The constructor inflates getResId() into the page and binds its
 * views (the page's _ViewBinding); SettingFactory.add then calls initData() once, after the
 * subclass is fully constructed. The page lives as long as its popup: onDestroy() runs on every
 * close and must leave the page usable for the next open.
 */
public abstract class BaseLayout extends FrameLayout {

    /** The popup holding the page, or null for pages built with (Context). */
    protected CenterPopupView mPView;
    protected ACache mACache;

    public BaseLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseLayout(@NonNull Context context, CenterPopupView p) {
        super(context);
        mPView = p;
        mACache = ACache.get(context);
        View view = LayoutInflater.from(context).inflate(getResId(), this, true);
        ButterKnife.bind(this, view);
    }

    public abstract int getResId();

    /** Fills the bound views; called once by SettingFactory.add. */
    public void initData() {
    }

    /** The page was put into the popup's frame. */
    public void onResume() {
    }

    /** The popup closes. */
    public void onDestroy() {
    }

    /** A status from the device (SettingPopupView.setNotifyStatus), e.g. 4 = settings ack. */
    public <T> void onNotifyStatus(int status, T data) {
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }
}
