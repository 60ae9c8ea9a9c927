/*
 * Binds the views of the control screen's layout to the fields of a BaseControlActivity and routes
 * the clicks of eighteen of those views to the activity's single onclick method. The constructor
 * looks up each view by resource ID under a root view, casts it to the field's declared type and
 * stores it straight into the activity, failing fast if a view is missing or of the wrong class.
 * For each clickable view it also keeps its own reference, so that unbind can later detach the
 * listener. Callers construct the binding once the layout is in place, use the activity's fields
 * while bound, then call unbind exactly once to null every field and remove every listener.
 */
package com.valdelix.gpspro.activity.control;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.view.AngleView;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.PhotoAnimLayout;
import com.valdelix.gpspro.view.VSeekBar;
import com.valdelix.gpspro.view.VSollbar;
import com.valdelix.gpspro.view.dialog.FilterDialog;

/**
 * Implements ButterKnife's Unbinder, so the owner can hold this object and release all bindings
 * through one unbind call.
 */
public class BaseControlActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind runs. A null value means the bindings have already
     * been cleared, and unbind uses that to reject a second call.
     */
    private BaseControlActivity target;

    /**
     * One field per view given a click listener below. The activity's own fields are nulled on
     * unbind, so these separate references are what lets unbind still reach each view and clear
     * its listener.
     */
    private View btnBackClickView;
    private View btnSettingClickView;
    private View btnMoreClickView;
    private View btnFlyClickView;
    private View btnTurnBackClickView;
    private View btnCameraModeClickView;
    private View btnMediaClickView;
    private View btnRecordClickView;
    private View angleViewClickView;
    private View mapTouchClickView;
    private View windowSwitchClickView;
    private View btnFilterClickView;
    private View btnZoomClickView;
    private View zoomOutClickView;
    private View zoomInClickView;
    private View btnCancelClickView;
    private View warnCloseClickView;
    private View lockBtnClickView;

    /**
     * Uses the window's decor view as the search root, so every ID below is looked up across the
     * whole window. The layout must already be set on the activity, or the first required lookup
     * throws.
     */
    public BaseControlActivity_ViewBinding(BaseControlActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Looks up each view in turn and assigns it to the matching activity field. The first missing
     * or mistyped view stops construction with an exception. Bindings made before that point are
     * not undone.
     */
    public BaseControlActivity_ViewBinding(final BaseControlActivity target, View source) {
        this.target = target;

        // One scratch variable is reused for each clickable view: it holds the found view long
        // enough to cast it, remember it and attach a listener.
        View view;
        // findRequiredView throws IllegalStateException naming the field and method in this
        // description when no view with the ID exists under source, so a layout without btn_back
        // fails here rather than with a later null pointer.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onclick'");
        // castView checks the found view against CustomButton and throws IllegalStateException if
        // the layout declares another class. The field on the activity therefore never holds a
        // view of the wrong type.
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", CustomButton.class);
        // Stored before the listener is attached so that unbind can find this view again after
        // target.btnBack has been nulled.
        btnBackClickView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives while an earlier
        // debounced click is still being handled, so a rapid double tap reaches onclick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view in this binding calls the same onclick, passing the clicked
                // view. The activity must tell the buttons apart by that view, for example by its
                // ID. The listener captures the constructor's target parameter rather than
                // this.target, so only removing the listener stops these calls.
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onclick'");
        target.btnSetting = Utils.castView(view, R.id.btn_setting, "field 'btnSetting'", CustomButton.class);
        btnSettingClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onclick'");
        target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", CustomButton.class);
        btnMoreClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fly, "field 'btnFly' and method 'onclick'");
        target.btnFly = Utils.castView(view, R.id.btn_fly, "field 'btnFly'", CustomButton.class);
        btnFlyClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_turn_back, "field 'btnTurnBack' and method 'onclick'");
        target.btnTurnBack = Utils.castView(view, R.id.btn_turn_back, "field 'btnTurnBack'", CustomButton.class);
        btnTurnBackClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'btnCameraMode' and method 'onclick'");
        target.btnCameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'btnCameraMode'", CustomButton.class);
        btnCameraModeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // btn_shoot is bound only as a field. No listener is attached here, so its clicks never
        // reach onclick through this binding.
        target.btnShoot = Utils.findRequiredViewAsType(source, R.id.btn_shoot, "field 'btnShoot'", CameraButton.class);
        view = Utils.findRequiredView(source, R.id.btn_media, "field 'btnMedia' and method 'onclick'");
        target.btnMedia = Utils.castView(view, R.id.btn_media, "field 'btnMedia'", CustomButton.class);
        btnMediaClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // findRequiredViewAsType performs the lookup and the type check in one step. It is used
        // for the views that need a field but no click handling, and throws in the same way if the
        // ID is absent or the class does not match.
        target.tvVertical = Utils.findRequiredViewAsType(source, R.id.tv_vertical, "field 'tvVertical'", TextView.class);
        target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
        target.tvSpeedVertical = Utils.findRequiredViewAsType(source, R.id.tv_speed_vertical, "field 'tvSpeedVertical'", TextView.class);
        target.tvSpeedLevel = Utils.findRequiredViewAsType(source, R.id.tv_speed_level, "field 'tvSpeedLevel'", TextView.class);
        target.mChronometerRecord = Utils.findRequiredViewAsType(source, R.id.chronometer_record, "field 'mChronometerRecord'", Chronometer.class);
        target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", MyRockerGroupView.class);
        target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", MyRockerGroupView.class);
        target.rockerLayout = Utils.findRequiredViewAsType(source, R.id.rocker_layout, "field 'rockerLayout'", LinearLayout.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
        target.bottomRightLayout = Utils.findRequiredViewAsType(source, R.id.bottom_right_layout, "field 'bottomRightLayout'", RelativeLayout.class);
        target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
        target.rightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'rightLayout'", LinearLayout.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
        // Same pattern as the buttons above: bound to btnRecord, remembered in btnRecordClickView
        // and routed to onclick.
        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onclick'");
        target.btnRecord = Utils.castView(view, R.id.btn_record, "field 'btnRecord'", CustomButton.class);
        btnRecordClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.ivLevelMoon = Utils.findRequiredViewAsType(source, R.id.iv_level_moon, "field 'ivLevelMoon'", ImageView.class);
        target.tvLevelNumber = Utils.findRequiredViewAsType(source, R.id.tv_level_number, "field 'tvLevelNumber'", TextView.class);
        target.ivLevelHd = Utils.findRequiredViewAsType(source, R.id.iv_level_hd, "field 'ivLevelHd'", ImageView.class);
        target.tvElectricity = Utils.findRequiredViewAsType(source, R.id.tv_electricity, "field 'tvElectricity'", TextView.class);
        target.ivElectricity = Utils.findRequiredViewAsType(source, R.id.iv_electricity, "field 'ivElectricity'", ImageView.class);
        // The AngleView is both a bound field and a click source. A tap anywhere on it arrives in
        // onclick with this view as the argument.
        view = Utils.findRequiredView(source, R.id.angle_view, "field 'mAngleView' and method 'onclick'");
        target.mAngleView = Utils.castView(view, R.id.angle_view, "field 'mAngleView'", AngleView.class);
        angleViewClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // Bound as a FrameLayout and made clickable, so taps on the whole view_map_touch area are
        // routed to onclick like the buttons.
        view = Utils.findRequiredView(source, R.id.view_map_touch, "field 'mMapTouch' and method 'onclick'");
        target.mMapTouch = Utils.castView(view, R.id.view_map_touch, "field 'mMapTouch'", FrameLayout.class);
        mapTouchClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_window_switch, "field 'ivWindowSwitch' and method 'onclick'");
        target.ivWindowSwitch = Utils.castView(view, R.id.iv_window_switch, "field 'ivWindowSwitch'", ImageView.class);
        windowSwitchClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_filter, "field 'btnFilter' and method 'onclick'");
        target.btnFilter = Utils.castView(view, R.id.btn_filter, "field 'btnFilter'", CustomButton.class);
        btnFilterClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_zoom, "field 'btnZoom' and method 'onclick'");
        target.btnZoom = Utils.castView(view, R.id.btn_zoom, "field 'btnZoom'", CustomButton.class);
        btnZoomClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // zoom_out and zoom_in are ImageViews, not CustomButtons. They still get the same
        // debounced click routing, so onclick receives image views as well as buttons.
        view = Utils.findRequiredView(source, R.id.zoom_out, "field 'zoomOut' and method 'onclick'");
        target.zoomOut = Utils.castView(view, R.id.zoom_out, "field 'zoomOut'", ImageView.class);
        zoomOutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.zoom_in, "field 'zoomIn' and method 'onclick'");
        target.zoomIn = Utils.castView(view, R.id.zoom_in, "field 'zoomIn'", ImageView.class);
        zoomInClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // The vertical seek bar and the filter panel are plain layout views. The filter panel is
        // found in the view tree like any other view, so it must be declared in the layout under
        // filter_dialog.
        target.zoomSeekbar = Utils.findRequiredViewAsType(source, R.id.zoom_seekbar, "field 'zoomSeekbar'", VSeekBar.class);
        target.filterDialog = Utils.findRequiredViewAsType(source, R.id.filter_dialog, "field 'filterDialog'", FilterDialog.class);
        target.gesControl = Utils.findRequiredViewAsType(source, R.id.ges_control, "field 'gesControl'", ImageView.class);
        target.tvPictureAnim = Utils.findRequiredViewAsType(source, R.id.tv_picture_anim, "field 'tvPictureAnim'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onclick'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", CustomButton.class);
        btnCancelClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        // The VSollbar field is bound from the ID vsb_holder. The resource ID and the field name
        // do not match, so a layout change must keep this ID.
        target.vSollbar = Utils.findRequiredViewAsType(source, R.id.vsb_holder, "field 'vSollbar'", VSollbar.class);
        target.ivWarnMark = Utils.findRequiredViewAsType(source, R.id.iv_warn_mark, "field 'ivWarnMark'", ImageView.class);
        target.tvWarnMessage = Utils.findRequiredViewAsType(source, R.id.tv_warn_message, "field 'tvWarnMessage'", TextView.class);
        // The close icon of the warning area is clickable, while the warning mark, message and
        // layout around it are only bound as fields.
        view = Utils.findRequiredView(source, R.id.iv_warn_close, "field 'ivWarnClose' and method 'onclick'");
        target.ivWarnClose = Utils.castView(view, R.id.iv_warn_close, "field 'ivWarnClose'", ImageView.class);
        warnCloseClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        target.warningLayout = Utils.findRequiredViewAsType(source, R.id.warning_layout, "field 'warningLayout'", LinearLayout.class);
        // Field lockBtn is bound from btn_lock. This is the last of the eighteen click sources,
        // and its reference goes to lockBtnClickView.
        view = Utils.findRequiredView(source, R.id.btn_lock, "field 'lockBtn' and method 'onclick'");
        target.lockBtn = Utils.castView(view, R.id.btn_lock, "field 'lockBtn'", CustomButton.class);
        lockBtnClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });
        target.tvSd = Utils.findRequiredViewAsType(source, R.id.tv_sd, "field 'tvSd'", TextView.class);
        target.tvObstacleDistance = Utils.findRequiredViewAsType(source, R.id.tv_obstacle_distance, "field 'tvObstacleDistance'", TextView.class);
        target.tvObstacleTip = Utils.findRequiredViewAsType(source, R.id.tv_obstacle_tip, "field 'tvObstacleTip'", TextView.class);
        target.obstacleRl = Utils.findRequiredViewAsType(source, R.id.obstacle_rl, "field 'obstacleRl'", RelativeLayout.class);
        // ObsAnim is typed as CustomButton but gets no listener, so it behaves as a display
        // element as far as this binding is concerned.
        target.ObsAnim = Utils.findRequiredViewAsType(source, R.id.obs_anim, "field 'ObsAnim'", CustomButton.class);
        target.ivCross = Utils.findRequiredViewAsType(source, R.id.iv_cross, "field 'ivCross'", ImageView.class);
        target.ivWell = Utils.findRequiredViewAsType(source, R.id.iv_well, "field 'ivWell'", ImageView.class);
        target.ivPlusSign = Utils.findRequiredViewAsType(source, R.id.iv_plus_sign, "field 'ivPlusSign'", ImageView.class);
        // Last lookup. Construction has fully succeeded only if this line returns, and only then
        // is every field below safe to null in unbind.
        target.photoAnimLayout = Utils.findRequiredViewAsType(source, R.id.photo_anim_layout, "field 'photoAnimLayout'", PhotoAnimLayout.class);
    }

    @Override
    public void unbind() {
        // Works on a local copy so the instance field can be cleared at once, before any activity
        // field is touched.
        BaseControlActivity target = this.target;
        // A second unbind call finds target already null and throws, so callers must make sure
        // unbind runs exactly once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so that even a failure in the steps below leaves this binding marked as
        // released.
        this.target = null;

        // Nulls all fifty-five view fields set in the constructor, so the activity no longer
        // refers to the views after unbind. Code in the activity that reads these fields after
        // unbind gets null.
        target.btnBack = null;
        target.btnSetting = null;
        target.btnMore = null;
        target.btnFly = null;
        target.btnTurnBack = null;
        target.btnCameraMode = null;
        target.btnShoot = null;
        target.btnMedia = null;
        target.tvVertical = null;
        target.tvLevel = null;
        target.tvSpeedVertical = null;
        target.tvSpeedLevel = null;
        target.mChronometerRecord = null;
        target.rockerLeft = null;
        target.rockerRight = null;
        target.rockerLayout = null;
        target.bottomLayout = null;
        target.bottomRightLayout = null;
        target.leftLayout = null;
        target.rightLayout = null;
        target.topLayout = null;
        target.btnRecord = null;
        target.tvTip = null;
        target.ivLevelMoon = null;
        target.tvLevelNumber = null;
        target.ivLevelHd = null;
        target.tvElectricity = null;
        target.ivElectricity = null;
        target.mAngleView = null;
        target.mMapTouch = null;
        target.ivWindowSwitch = null;
        target.btnFilter = null;
        target.btnZoom = null;
        target.zoomOut = null;
        target.zoomIn = null;
        target.zoomSeekbar = null;
        target.filterDialog = null;
        target.gesControl = null;
        target.tvPictureAnim = null;
        target.btnCancel = null;
        target.vSollbar = null;
        target.ivWarnMark = null;
        target.tvWarnMessage = null;
        target.ivWarnClose = null;
        target.warningLayout = null;
        target.lockBtn = null;
        target.tvSd = null;
        target.tvObstacleDistance = null;
        target.tvObstacleTip = null;
        target.obstacleRl = null;
        target.ObsAnim = null;
        target.ivCross = null;
        target.ivWell = null;
        target.ivPlusSign = null;
        target.photoAnimLayout = null;

        // Each of the eighteen remembered views has its listener set to null and its reference
        // dropped. This stops clicks from reaching target.onclick through the captured target and
        // releases the views from this object.
        btnBackClickView.setOnClickListener(null);
        btnBackClickView = null;
        btnSettingClickView.setOnClickListener(null);
        btnSettingClickView = null;
        btnMoreClickView.setOnClickListener(null);
        btnMoreClickView = null;
        btnFlyClickView.setOnClickListener(null);
        btnFlyClickView = null;
        btnTurnBackClickView.setOnClickListener(null);
        btnTurnBackClickView = null;
        btnCameraModeClickView.setOnClickListener(null);
        btnCameraModeClickView = null;
        btnMediaClickView.setOnClickListener(null);
        btnMediaClickView = null;
        btnRecordClickView.setOnClickListener(null);
        btnRecordClickView = null;
        angleViewClickView.setOnClickListener(null);
        angleViewClickView = null;
        mapTouchClickView.setOnClickListener(null);
        mapTouchClickView = null;
        windowSwitchClickView.setOnClickListener(null);
        windowSwitchClickView = null;
        btnFilterClickView.setOnClickListener(null);
        btnFilterClickView = null;
        btnZoomClickView.setOnClickListener(null);
        btnZoomClickView = null;
        zoomOutClickView.setOnClickListener(null);
        zoomOutClickView = null;
        zoomInClickView.setOnClickListener(null);
        zoomInClickView = null;
        btnCancelClickView.setOnClickListener(null);
        btnCancelClickView = null;
        warnCloseClickView.setOnClickListener(null);
        warnCloseClickView = null;
        // After this line no listener from this binding is attached and no view reference remains,
        // so the binding object holds nothing.
        lockBtnClickView.setOnClickListener(null);
        lockBtnClickView = null;
    }
}
