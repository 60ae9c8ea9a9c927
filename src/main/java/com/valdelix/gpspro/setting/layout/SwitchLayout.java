package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.BaseLayout;

/**
 * Screen switch: turns the control screen between landscape and portrait. The screen handles
 * the RxBus codes (BaseControlActivity).
 */
public class SwitchLayout extends BaseLayout {

    /** From portrait to landscape. */
    public static final int SWITCH_LANDSCAPE = 7000;
    /** From landscape to portrait. */
    public static final int SWITCH_PORTRAIT = 7001;

    public SwitchLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
    }

    @Override
    public void initData() {
        super.initData();
        getView().findViewById(R.id.btn_screen_switch).setOnClickListener(this::onClick);
    }

    /**
     * Closes the popup (the screen is rebuilt in the new orientation) and asks for the other
     * orientation.
     */
    void onClick(View view) {
        boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mPView.dismiss();
        RxBus.getInstance().post(portrait ? SWITCH_LANDSCAPE : SWITCH_PORTRAIT);
    }

    @Override
    public int getResId() {
        return R.layout.setting_switch_layout;
    }
}
