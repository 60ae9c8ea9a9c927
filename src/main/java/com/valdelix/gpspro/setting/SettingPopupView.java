/*
 * Builds the centered settings popup: a RecyclerView of icon buttons beside a FrameLayout that
 * shows one settings page at a time. On creation it picks the page types and icons from the active
 * protocol and firmware version, builds one page per type and hands each to SettingFactory, then
 * shows the first type. Item clicks switch the page through SettingFactory.replace. Status updates
 * from outside go out through SettingFactory.onNotifyStatus, and dismissal calls
 * SettingFactory.onDestroy before closing.
 */
package com.valdelix.gpspro.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.model.ProtocolEnum;
import com.valdelix.gpspro.setting.layout.AroundLayout;
import com.valdelix.gpspro.setting.layout.CalibrationLayout;
import com.valdelix.gpspro.setting.layout.CameraLayout;
import com.valdelix.gpspro.setting.layout.FirmwareLayout;
import com.valdelix.gpspro.setting.layout.HandLayout;
import com.valdelix.gpspro.setting.layout.LgDataLayout;
import com.valdelix.gpspro.setting.layout.LiHuangDataLayout;
import com.valdelix.gpspro.setting.layout.SwitchLayout;
import com.valdelix.gpspro.setting.layout.TFLayout;
import com.valdelix.gpspro.setting.layout.VisonDataLayout;
import com.valdelix.gpspro.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingPopupView extends CenterPopupView {
    private RelativeLayout settingBack;
    private LinearLayout mLayout;
    private FrameLayout mFrameLayout;
    private RecyclerView mRvFunction;
    /**
     * mTypes and mRes are parallel lists that initType fills together: index i of one pairs with
     * index i of the other.
     */
    private List<SetLayoutType> mTypes;
    private List<Integer> mRes;
    private List<STypeBean> mBeans;

    public SettingPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getMaxWidth() {
        if (ScreenUtils.getPxWidth(getContext()) > ScreenUtils.getPxHeight(getContext())) {
            // In landscape the width is screen width plus navigation bar height minus half the
            // screen height; for example, 2000 px wide, 1000 px tall and a 100 px bar give 2000 +
            // 100 - 500 = 1600.
            return ScreenUtils.getPxWidth(getContext()) + ScreenUtils.getNavigationBarHeight(getContext()) - ScreenUtils.getPxHeight(getContext()) / 2;
        }
        return ScreenUtils.getPxWidth(getContext());
    }

    @Override
    protected int getMaxHeight() {
        return ScreenUtils.getPxHeight(getContext());

    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initView() {
        mLayout = findViewById(R.id.setting_layout);
        mRvFunction = findViewById(R.id.rv_setting_function);
        mFrameLayout = findViewById(R.id.fl_setting_content);
        settingBack = findViewById(R.id.setting_back);
        mLayout.setBackgroundColor(Color.parseColor("#98000000"));

        mTypes = new ArrayList<>();
        mRes = new ArrayList<>();
        mBeans = new ArrayList<>();
        //各协议按钮项
        initType();
        // Loops over mRes's size and indexes mTypes with the same i, so both lists must hold the
        // same number of entries; every page is built and registered up front, before any is
        // shown.
        for (int i = 0; i < mRes.size(); i++) {
            STypeBean sTypeBean = new STypeBean();
            sTypeBean.setRes(mRes.get(i));
            sTypeBean.setType(mTypes.get(i));
            mBeans.add(sTypeBean);
            //初始化布局
            initLayout(sTypeBean.getType());
        }

        //初始化加载第一个
        onSwitchChildLayout(mTypes.get(0));
        mRvFunction.setLayoutManager(new LinearLayoutManager(getContext()));
        SAdapter adapter = new SAdapter(mBeans);
        mRvFunction.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
        settingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Chooses the page list: the VISON and LAN_GUANG protocols, and any other protocol with no
     * firmware version, get DATA, AROUND, CALIBRATION, CAMERA, SCREEN_SWITCH; any other protocol
     * with a non-empty PlayInfo.firmwareVer gets only JANPAHAND and CAMERA. Each branch adds types
     * and icons in matching order, and none leaves the list empty, which the mTypes.get(0) call in
     * initView relies on.
     */
    private void initType() {
        if (MyApplication.protocol == ProtocolEnum.VISON || MyApplication.protocol == ProtocolEnum.LAN_GUANG) {
            mTypes.add(SetLayoutType.DATA);
            mTypes.add(SetLayoutType.AROUND);
            mTypes.add(SetLayoutType.CALIBRATION);
            mTypes.add(SetLayoutType.CAMERA);
            mTypes.add(SetLayoutType.SCREEN_SWITCH);
            mRes.add(R.drawable.ic_setting_parameter);
            mRes.add(R.drawable.ic_setting_around);
            mRes.add(R.drawable.ic_setting_calibration);
            mRes.add(R.drawable.ic_setting_fen);
            mRes.add(R.drawable.ic_setting_switch);
        } else {
            if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty()) {
                mTypes.add(SetLayoutType.JANPAHAND);
                mTypes.add(SetLayoutType.CAMERA);
                mRes.add(R.drawable.ic_setting_parameter);
                mRes.add(R.drawable.ic_setting_fen);

            } else {
                mTypes.add(SetLayoutType.DATA);
                mTypes.add(SetLayoutType.AROUND);
                mTypes.add(SetLayoutType.CALIBRATION);
                mTypes.add(SetLayoutType.CAMERA);
                mTypes.add(SetLayoutType.SCREEN_SWITCH);
                mRes.add(R.drawable.ic_setting_parameter);
                mRes.add(R.drawable.ic_setting_around);
                mRes.add(R.drawable.ic_setting_calibration);
                mRes.add(R.drawable.ic_setting_fen);
                mRes.add(R.drawable.ic_setting_switch);
            }
        }

    }


    private void initLayout(SetLayoutType type) {
        // Pages for CALIBRATION, FIRMWARE, TF, JANPAHAND, CAMERA and SCREEN_SWITCH get this popup
        // as a constructor argument; DATA and AROUND get only the context.
        BaseLayout layout = null;
        switch (type) {
            // The DATA page depends on the protocol: LI_HUANG gets LiHuangDataLayout, LAN_GUANG
            // gets LgDataLayout, and every other protocol gets VisonDataLayout.
            case DATA:
                //数据
                layout = MyApplication.protocol == ProtocolEnum.LI_HUANG ?
                        new LiHuangDataLayout(getContext()) : (MyApplication.protocol == ProtocolEnum.LAN_GUANG ? new LgDataLayout(getContext()) : new VisonDataLayout(getContext()));
                break;
            case AROUND:
                //环绕
                layout = new AroundLayout(getContext());
                break;
            case FIRMWARE:
                //固件升级
                layout = new FirmwareLayout(getContext(), this);
                break;
            case CALIBRATION:
                //校准
                layout = new CalibrationLayout(getContext(), this);
                break;
            case TF:
                //录制管理
                layout = new TFLayout(getContext(), this);
                break;
            case JANPAHAND:
                layout = new HandLayout(getContext(), this);
                break;
            case CAMERA:
                layout = new CameraLayout(getContext(), this);
                break;
            case SCREEN_SWITCH:
                layout = new SwitchLayout(getContext(), this);
                break;
            default:
                break;
        }
        // initView calls this for every listed type before onSwitchChildLayout is first called.
        SettingFactory.add(type, layout);
    }


    /**
     * 切换子布局
     *
     * @param switchType
     */
    private void onSwitchChildLayout(SetLayoutType switchType) {
        // Delegates the switch to SettingFactory, passing mFrameLayout as the container that shows
        // the page.
        SettingFactory.replace(switchType, mFrameLayout);
    }

    /**
     * Declared with a field initializer, so it exists before onCreate hands it to SAdapter; a
     * click switches to the clicked bean's type and ignores the position.
     */
    SAdapter.onItemClickListener onItemClickListener = (sTypeBean, position) -> {
        onSwitchChildLayout(sTypeBean.getType());
    };


    /**
     * 上行数据更新，刷新UI
     *
     * @param data
     */
    public <T> void setNotifyStatus(int status, T data) {
        // Forwards the status code and payload unchanged; no UI work happens here.
        SettingFactory.onNotifyStatus(status, data);
    }

    @Override
    public void dismiss() {
        // SettingFactory.onDestroy runs before the popup's own dismiss on every path that calls
        // dismiss on this popup, including the back button.
        SettingFactory.onDestroy();
        super.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_setting_layout;
    }
}
