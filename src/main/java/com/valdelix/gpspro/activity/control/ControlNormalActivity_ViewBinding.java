/*
 * Wires the views of ControlNormalActivity's layout into the activity's fields and routes their
 * clicks, using ButterKnife's Unbinder contract. The constructor looks up each view by id under a
 * root view, casts it to the field's declared type and, for 19 clickable views, installs a
 * debouncing listener that hands the clicked view to the activity's single onClick. The binding
 * keeps its own references to those 19 views so that unbind can later detach their listeners and
 * null the activity's 32 view fields. Bind once after the layout is in place and unbind once; a
 * second unbind throws because the first clears the target.
 */
package com.valdelix.gpspro.activity.control;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.HeliwayRockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.view.CameraButton;
import com.valdelix.gpspro.view.VRocker;
import com.valdelix.gpspro.view.dialog.FilterDialog;
import com.valdelix.gpspro.view.dialog.ZoomDialog;

/**
 * Holds the only link from the bound views back to the activity until unbind runs, after which the
 * binding is spent and cannot be reused.
 */
public class ControlNormalActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here as its marker that bindings are
   * already cleared.
   */
  private ControlNormalActivity target;

  /**
   * One field per clickable view, kept apart from the activity's fields because unbind nulls those
   * first and because four of these views have no activity field at all.
   */
  private View btnCameraModeView;

  private View btnShootView;

  private View btnMediaView;

  private View btnFilterView;

  private View btnZoomView;

  private View btnFlyView;

  private View btnCaliView;

  private View btnFollowView;

  private View btnFollowGoView;

  private View btnStopView;

  private View trimLeftBtnView;

  private View trimForwardBtnView;

  private View trimRightBtnView;

  private View trimBackwardBtnView;

  private View trimBtnView;

  private View btnBackView;

  private View btnMoreView;

  private View btnMusicView;

  private View btnSettingView;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the whole
   * window. The content view must already be set when this runs, or the first missing required
   * view throws.
   */
  public ControlNormalActivity_ViewBinding(ControlNormalActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Lookups run in the order written, and any missing id or wrong type throws at once. Views bound
   * before the failure stay assigned on the target while the rest stay unset. The description
   * strings only feed those exception messages.
   */
  public ControlNormalActivity_ViewBinding(final ControlNormalActivity target, View source) {
    this.target = target;

    target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", HeliwayRockerView.class);
    target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", HeliwayRockerView.class);
    target.trackFlyTv = Utils.findRequiredViewAsType(source, R.id.track_fly_tv, "field 'trackFlyTv'", TrackView.class);
    // A single scratch variable reused for each clickable view: it is found, cast into the
    // target's field, stored in the matching field here, then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_camera_mode, "field 'btnCameraMode' and method 'onClick'");
    target.btnCameraMode = Utils.castView(view, R.id.btn_camera_mode, "field 'btnCameraMode'", CustomButton.class);
    btnCameraModeView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before its posted
    // re-enable runs, and that gate is shared by all debounced views, so two fast taps on
    // different buttons can lose the second.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards to the same onClick with itself as the argument, so any
        // per-button behaviour must be chosen inside onClick from the view it receives.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shoot, "field 'btnShoot' and method 'onClick'");
    // Bound as CameraButton rather than CustomButton; if the layout declares a different view
    // class under btn_shoot, castView throws with the field name in its message.
    target.btnShoot = Utils.castView(view, R.id.btn_shoot, "field 'btnShoot'", CameraButton.class);
    btnShootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_media, "field 'btnMedia' and method 'onClick'");
    target.btnMedia = Utils.castView(view, R.id.btn_media, "field 'btnMedia'", CustomButton.class);
    btnMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'btnFilter' and method 'onClick'");
    target.btnFilter = Utils.castView(view, R.id.btn_filter, "field 'btnFilter'", CustomButton.class);
    btnFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zoom, "field 'btnZoom' and method 'onClick'");
    target.btnZoom = Utils.castView(view, R.id.btn_zoom, "field 'btnZoom'", CustomButton.class);
    btnZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Both dialogs are resolved as views in the same layout, so the layout must contain
    // zoom_dialog and filter_dialog or binding fails here.
    target.zoomDialog = Utils.findRequiredViewAsType(source, R.id.zoom_dialog, "field 'zoomDialog'", ZoomDialog.class);
    target.filterDialog = Utils.findRequiredViewAsType(source, R.id.filter_dialog, "field 'filterDialog'", FilterDialog.class);
    target.gesControl = Utils.findRequiredViewAsType(source, R.id.ges_control, "field 'gesControl'", ImageView.class);
    // Field names here do not follow the id names: btn_fly goes to flyBtn, btn_cali to caliBtn,
    // and btn_follow and btn_follow_go to trackBtn and trackGoBtn, so a search by id finds the
    // field only through these lines.
    view = Utils.findRequiredView(source, R.id.btn_fly, "field 'flyBtn' and method 'onClick'");
    target.flyBtn = Utils.castView(view, R.id.btn_fly, "field 'flyBtn'", CustomButton.class);
    btnFlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cali, "field 'caliBtn' and method 'onClick'");
    target.caliBtn = Utils.castView(view, R.id.btn_cali, "field 'caliBtn'", CustomButton.class);
    btnCaliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_follow, "field 'trackBtn' and method 'onClick'");
    target.trackBtn = Utils.castView(view, R.id.btn_follow, "field 'trackBtn'", CustomButton.class);
    btnFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_follow_go, "field 'trackGoBtn' and method 'onClick'");
    target.trackGoBtn = Utils.castView(view, R.id.btn_follow_go, "field 'trackGoBtn'", CustomButton.class);
    btnFollowGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rockerLayout = Utils.findRequiredViewAsType(source, R.id.rocker_layout, "field 'rockerLayout'", LinearLayout.class);
    // The chronometer is only looked up and stored; any starting or stopping of it is left to the
    // activity.
    target.mChronometerRecord = Utils.findRequiredViewAsType(source, R.id.chronometer_record, "field 'mChronometerRecord'", Chronometer.class);
    // The field name stopBtn is tied to R.id.btn_stop. Renaming either means changing both the
    // lookup and the cast message.
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'stopBtn' and method 'onClick'");
    target.stopBtn = Utils.castView(view, R.id.btn_stop, "field 'stopBtn'", CustomButton.class);
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivLevelHd = Utils.findRequiredViewAsType(source, R.id.iv_level_hd, "field 'ivLevelHd'", ImageView.class);
    target.ivElectricity = Utils.findRequiredViewAsType(source, R.id.iv_electricity, "field 'ivElectricity'", ImageView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvPictureAnim = Utils.findRequiredViewAsType(source, R.id.tv_picture_anim, "field 'tvPictureAnim'", TextView.class);
    target.leftImg = Utils.findRequiredViewAsType(source, R.id.left_img, "field 'leftImg'", RelativeLayout.class);
    target.rightImg = Utils.findRequiredViewAsType(source, R.id.right_img, "field 'rightImg'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.trim_left_btn, "field 'trimLeftBtn' and method 'onClick'");
    target.trimLeftBtn = Utils.castView(view, R.id.trim_left_btn, "field 'trimLeftBtn'", CustomButton.class);
    trimLeftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trim_forward_btn, "field 'trimForwardBtn' and method 'onClick'");
    target.trimForwardBtn = Utils.castView(view, R.id.trim_forward_btn, "field 'trimForwardBtn'", CustomButton.class);
    trimForwardBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trim_right_btn, "field 'trimRightBtn' and method 'onClick'");
    target.trimRightBtn = Utils.castView(view, R.id.trim_right_btn, "field 'trimRightBtn'", CustomButton.class);
    trimRightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trim_backward_btn, "field 'trimBackwardBtn' and method 'onClick'");
    target.trimBackwardBtn = Utils.castView(view, R.id.trim_backward_btn, "field 'trimBackwardBtn'", CustomButton.class);
    trimBackwardBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trim_btn, "field 'trimBtn' and method 'onClick'");
    target.trimBtn = Utils.castView(view, R.id.trim_btn, "field 'trimBtn'", CustomButton.class);
    trimBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.trimLayout = Utils.findRequiredViewAsType(source, R.id.trim_layout, "field 'trimLayout'", RelativeLayout.class);
    target.vtvCameraUpDown = Utils.findRequiredViewAsType(source, R.id.vtv_camera_up_down, "field 'vtvCameraUpDown'", VRocker.class);
    // Back, more, music and setting are bound for clicks only, with no activity field, so these
    // binding fields hold the only references through which unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClick'");
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music, "method 'onClick'");
    btnMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onClick'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears in two phases: first the 32 activity fields, then the listeners and references of the
   * 19 clickable views. Each anonymous listener captures the final target parameter, so detaching
   * them breaks the path from a view back to the activity.
   */
  @Override
  public void unbind() {
    ControlNormalActivity target = this.target;
    // Reading the target into a local and nulling the field before any other work makes a second
    // call fail here instead of dereferencing views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree, so after this returns
    // those fields must not be read until the activity binds again.
    target.rockerLeft = null;
    target.rockerRight = null;
    target.trackFlyTv = null;
    target.btnCameraMode = null;
    target.btnShoot = null;
    target.btnMedia = null;
    target.btnFilter = null;
    target.btnZoom = null;
    target.zoomDialog = null;
    target.filterDialog = null;
    target.gesControl = null;
    target.flyBtn = null;
    target.caliBtn = null;
    target.handCountDownTv = null;
    target.trackBtn = null;
    target.trackGoBtn = null;
    target.rockerLayout = null;
    target.mChronometerRecord = null;
    target.stopBtn = null;
    target.ivLevelHd = null;
    target.ivElectricity = null;
    target.tvTip = null;
    target.tvPictureAnim = null;
    target.leftImg = null;
    target.rightImg = null;
    target.trimLeftBtn = null;
    target.trimForwardBtn = null;
    target.trimRightBtn = null;
    target.trimBackwardBtn = null;
    target.trimBtn = null;
    target.trimLayout = null;
    target.vtvCameraUpDown = null;

    // The binding's own fields are used here because the activity's matching fields were just
    // nulled. Setting each listener to null removes the captured activity reference before the
    // view reference itself is dropped.
    btnCameraModeView.setOnClickListener(null);
    btnCameraModeView = null;
    btnShootView.setOnClickListener(null);
    btnShootView = null;
    btnMediaView.setOnClickListener(null);
    btnMediaView = null;
    btnFilterView.setOnClickListener(null);
    btnFilterView = null;
    btnZoomView.setOnClickListener(null);
    btnZoomView = null;
    btnFlyView.setOnClickListener(null);
    btnFlyView = null;
    btnCaliView.setOnClickListener(null);
    btnCaliView = null;
    btnFollowView.setOnClickListener(null);
    btnFollowView = null;
    btnFollowGoView.setOnClickListener(null);
    btnFollowGoView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    trimLeftBtnView.setOnClickListener(null);
    trimLeftBtnView = null;
    trimForwardBtnView.setOnClickListener(null);
    trimForwardBtnView = null;
    trimRightBtnView.setOnClickListener(null);
    trimRightBtnView = null;
    trimBackwardBtnView.setOnClickListener(null);
    trimBackwardBtnView = null;
    trimBtnView.setOnClickListener(null);
    trimBtnView = null;
    // These four views exist only in this binding, so this is the only place their listeners are
    // removed.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnMusicView.setOnClickListener(null);
    btnMusicView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
  }
}
