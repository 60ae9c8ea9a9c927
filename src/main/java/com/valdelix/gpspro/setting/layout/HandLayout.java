/*
 * Settings page with one switch for the stick hand. It shows the stored choice when the page is
 * first filled, and on each toggle it stores the new value and then posts HAND_CHANGED, so
 * listeners read the already-saved flag.
 */
package com.valdelix.gpspro.setting.layout;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;
import com.valdelix.gpspro.setting.BaseLayout;
import com.valdelix.gpspro.utils.SharePreferenceHelp;

/**
 * Stick hand: "Japan hand" swaps the rockers. The choice is stored under "hand", and
 * ControlNormalActivity re-reads it on RxBus 64002.
 */
public class HandLayout extends BaseLayout implements Switch.OnCheckedChangeListener {

    public static final int HAND_CHANGED = 64002;

    private Switch switchHand;
    private SharePreferenceHelp sharePreferenceHelp;

    public HandLayout(@NonNull Context context, CenterPopupView p) {
        super(context, p);
    }

    @Override
    public void initData() {
        super.initData();
        // initData runs once from SettingFactory.add, so the helper is ready before the listener
        // can fire.
        sharePreferenceHelp = SharePreferenceHelp.getInstance(getContext());
        switchHand = getView().findViewById(R.id.switch_hand);
        // The listener is attached only after setChecked, so restoring the saved value neither
        // writes it back nor posts 64002.
        switchHand.setChecked(sharePreferenceHelp.getBooleanValue("hand", false));
        switchHand.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before posting, so a listener reading "hand" sees the new value.
        sharePreferenceHelp.setBooleanValue("hand", isChecked);
        RxBus.getInstance().post(HAND_CHANGED);
    }

    @Override
    public int getResId() {
        return R.layout.setting_hand_layout;
    }
}
