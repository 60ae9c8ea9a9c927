/*
 * Connects MapView's annotated fields and its click handler to views found by id under a source
 * view, and undoes that on unbind. The constructor looks up each view, checks its type and stores
 * it in the MapView field. For each clickable view it also installs a debouncing listener that
 * calls MapView.onClick with the clicked view. Those views are kept in this object's own fields so
 * unbind can detach their listeners. unbind may run only once: it nulls the target's fields and
 * then clears the listeners.
 */
package com.valdelix.gpspro.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;

public class MapView_ViewBinding implements Unbinder {
  /**
   * The MapView being filled; it becomes null after unbind, which marks the bindings as cleared.
   */
  private MapView target;

  /**
   * Each clickable view is held here only so unbind can detach its listener. The two layouts and
   * mapCover take no clicks and have no such field.
   */
  private View showTypeBtnView;
  private View compassBtnView;
  private View showLocationBtnView;
  private View pointDeleteBtnView;
  private View btnSinglePointDeleteView;
  private View sendPointBtnView;
  private View locationMyBtnView;
  private View locationDroneBtnView;
  private View standardBtnView;
  private View satelliteBtnView;
  private View standardNightBtnView;

  /**
   * Meant for a MapView whose own children carry the ids, as they do after the inflate in
   * MapView.init.
   */
  public MapView_ViewBinding(MapView target) {
    this(target, target);
  }

  /**
   * Looks in source for every id. A missing id or a view of the wrong type raises an error naming
   * the field, so the layout must contain all 14 views.
   */
  public MapView_ViewBinding(final MapView target, View source) {
    this.target = target;

    View view;
    // Each view is looked up once and then serves both the field and the click handler, as the
    // description string states.
    view = Utils.findRequiredView(source, R.id.show_type_btn, "field 'showTypeBtn' and method 'onClick'");
    target.showTypeBtn = Utils.castView(view, R.id.show_type_btn, "field 'showTypeBtn'", CustomButton.class);
    showTypeBtnView = view;
    // The debouncing base class drops repeated clicks that arrive before it re-enables, and
    // otherwise calls doClick. Every listener forwards to the same onClick, which tells the
    // buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.compass_btn, "field 'compassBtn' and method 'onClick'");
    // Cast to CompassView because onClick calls its auto-rotate methods.
    target.compassBtn = Utils.castView(view, R.id.compass_btn, "field 'compassBtn'", CompassView.class);
    compassBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_location_btn, "field 'showLocationBtn' and method 'onClick'");
    target.showLocationBtn = Utils.castView(view, R.id.show_location_btn, "field 'showLocationBtn'", CustomButton.class);
    showLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.point_delete_btn, "field 'pointDeleteBtn' and method 'onClick'");
    target.pointDeleteBtn = Utils.castView(view, R.id.point_delete_btn, "field 'pointDeleteBtn'", CustomButton.class);
    pointDeleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_single_point_delete, "field 'btnSinglePointDelete' and method 'onClick'");
    target.btnSinglePointDelete = Utils.castView(view, R.id.btn_single_point_delete, "field 'btnSinglePointDelete'", CustomButton.class);
    btnSinglePointDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_point_btn, "field 'sendPointBtn' and method 'onClick'");
    target.sendPointBtn = Utils.castView(view, R.id.send_point_btn, "field 'sendPointBtn'", CustomButton.class);
    sendPointBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_my_btn, "field 'locationMyBtn' and method 'onClick'");
    target.locationMyBtn = Utils.castView(view, R.id.location_my_btn, "field 'locationMyBtn'", CustomButton.class);
    locationMyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_drone_btn, "field 'locationDroneBtn' and method 'onClick'");
    target.locationDroneBtn = Utils.castView(view, R.id.location_drone_btn, "field 'locationDroneBtn'", CustomButton.class);
    locationDroneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Looked up and cast in one step because this view has no click handler.
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'locationLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.standard_btn, "field 'standardBtn' and method 'onClick'");
    target.standardBtn = Utils.castView(view, R.id.standard_btn, "field 'standardBtn'", ImageView.class);
    standardBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.satellite_btn, "field 'satelliteBtn' and method 'onClick'");
    target.satelliteBtn = Utils.castView(view, R.id.satellite_btn, "field 'satelliteBtn'", ImageView.class);
    satelliteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.standard_night_btn, "field 'standardNightBtn' and method 'onClick'");
    target.standardNightBtn = Utils.castView(view, R.id.standard_night_btn, "field 'standardNightBtn'", ImageView.class);
    standardNightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // mapCover is bound last; MapView.init calls hide right after binding, and hide needs this
    // field.
    target.typeLayout = Utils.findRequiredViewAsType(source, R.id.type_layout, "field 'typeLayout'", LinearLayout.class);
    target.mapCover = Utils.findRequiredViewAsType(source, R.id.map_cover, "field 'mapCover'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MapView target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    // Nulling the target's fields drops its references to the bound views.
    target.showTypeBtn = null;
    target.compassBtn = null;
    target.showLocationBtn = null;
    target.pointDeleteBtn = null;
    target.btnSinglePointDelete = null;
    target.sendPointBtn = null;
    target.locationMyBtn = null;
    target.locationDroneBtn = null;
    target.locationLayout = null;
    target.standardBtn = null;
    target.satelliteBtn = null;
    target.standardNightBtn = null;
    target.typeLayout = null;
    target.mapCover = null;

    // Removing the listeners stops late clicks from reaching onClick on a MapView whose fields are
    // now null.
    showTypeBtnView.setOnClickListener(null);
    showTypeBtnView = null;
    compassBtnView.setOnClickListener(null);
    compassBtnView = null;
    showLocationBtnView.setOnClickListener(null);
    showLocationBtnView = null;
    pointDeleteBtnView.setOnClickListener(null);
    pointDeleteBtnView = null;
    btnSinglePointDeleteView.setOnClickListener(null);
    btnSinglePointDeleteView = null;
    sendPointBtnView.setOnClickListener(null);
    sendPointBtnView = null;
    locationMyBtnView.setOnClickListener(null);
    locationMyBtnView = null;
    locationDroneBtnView.setOnClickListener(null);
    locationDroneBtnView = null;
    standardBtnView.setOnClickListener(null);
    standardBtnView = null;
    satelliteBtnView.setOnClickListener(null);
    satelliteBtnView = null;
    standardNightBtnView.setOnClickListener(null);
    standardNightBtnView = null;
  }
}
