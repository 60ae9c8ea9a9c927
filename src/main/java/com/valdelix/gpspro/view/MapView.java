/*
 * Hosts the base map together with an overlay of controls for map type, compass, location jumps
 * and marker editing. init must run before anything else: it configures the BaseMap from the
 * parent, inflates the control layout into this view, binds the annotated fields and only then
 * marks the view ready. One click handler routes every control by view id, either toggling one of
 * two mutually exclusive panels or forwarding the action to BaseMap. Collected marker points leave
 * through the onPointFlyListener callback or through getLngLats.
 */
package com.valdelix.gpspro.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.base_map.BaseMap;
import com.valdelix.base_map.LngLat;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.view.map.BaseMapView;

import java.util.List;

public class MapView extends BaseMapView {
    /**
     * Marker icons handed to BaseMap together with their count of 15.
     */
    private static final int[] POINT_RES = {
            R.drawable.ic_map_point_marker1,
            R.drawable.ic_map_point_marker2,
            R.drawable.ic_map_point_marker3,
            R.drawable.ic_map_point_marker4,
            R.drawable.ic_map_point_marker5,
            R.drawable.ic_map_point_marker6,
            R.drawable.ic_map_point_marker7,
            R.drawable.ic_map_point_marker8,
            R.drawable.ic_map_point_marker9,
            R.drawable.ic_map_point_marker10,
            R.drawable.ic_map_point_marker11,
            R.drawable.ic_map_point_marker12,
            R.drawable.ic_map_point_marker13,
            R.drawable.ic_map_point_marker14,
            R.drawable.ic_map_point_marker15,
    };
    /**
     * The fields below are filled from the inflated layout during init and stay null before it.
     */
    @BindView(R.id.show_type_btn)
    CustomButton showTypeBtn;
    @BindView(R.id.compass_btn)
    CompassView compassBtn;
    @BindView(R.id.show_location_btn)
    CustomButton showLocationBtn;
    @BindView(R.id.point_delete_btn)
    CustomButton pointDeleteBtn;
    @BindView(R.id.btn_single_point_delete)
    CustomButton btnSinglePointDelete;
    @BindView(R.id.send_point_btn)
    CustomButton sendPointBtn;
    @BindView(R.id.location_my_btn)
    CustomButton locationMyBtn;
    @BindView(R.id.location_drone_btn)
    CustomButton locationDroneBtn;
    @BindView(R.id.location_layout)
    LinearLayout locationLayout;
    @BindView(R.id.standard_btn)
    ImageView standardBtn;
    @BindView(R.id.satellite_btn)
    ImageView satelliteBtn;
    @BindView(R.id.standard_night_btn)
    ImageView standardNightBtn;

    @BindView(R.id.type_layout)
    LinearLayout typeLayout;
    @BindView(R.id.map_cover)
    RelativeLayout mapCover;

    private View root;

    /**
     * Optional; while it is null, the send button does nothing.
     */
    private onPointFlyListener onPointFlyListener;

    /**
     * Set only at the end of init, so a true value means the fields are bound and the map is
     * configured.
     */
    private boolean isReady = false;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Location centerLocation, boolean isGCJ02){
        // The parent init runs first because getBaseMap is used immediately afterwards.
        super.init(centerLocation,isGCJ02);

        BaseMap baseMap = getBaseMap();
        // Chained setters on the BaseMap: marker icons, drone and own-location icons, area
        // checking with its out-of-area text, and a maximum distance of 50.
        baseMap.setPointRes(POINT_RES,POINT_RES.length)
                .setPlaneIcon(R.drawable.ic_map_drone_location)
                .setMyIcon(R.drawable.ic_map_my_loaction)
                .setHasArea(true)
                .setOutAreaText(R.string.not_point)
                .setMaxDistance(50);

        // With this view as the parent, inflate attaches the layout and returns this view, so root
        // is this and the bind below fills this view's own fields from its new children.
        root = inflate(getContext(), R.layout.layout_map, this);
        ButterKnife.bind(root, this);
        // hide uses mapCover, so it must come after the bind.
        hide();
        isReady = true;
    }

    @OnClick({R.id.show_type_btn, R.id.compass_btn, R.id.show_location_btn, R.id.point_delete_btn,
            R.id.btn_single_point_delete, R.id.send_point_btn, R.id.location_my_btn, R.id.location_drone_btn,
            R.id.standard_btn, R.id.satellite_btn, R.id.standard_night_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            // The type panel and the location panel never show together: opening either one first
            // hides the other.
            case R.id.show_type_btn:
                locationLayout.setVisibility(GONE);
                if(ViewUtils.isVisible(typeLayout)){
                    typeLayout.setVisibility(GONE);
                }else{
                    typeLayout.setVisibility(VISIBLE);
                }
                break;
            case R.id.compass_btn:
                // Flips auto-rotate and redraws at once so the compass shows the new state.
                compassBtn.setAutoRotate(!compassBtn.isAutoRotate());
                compassBtn.invalidate();
                break;
            case R.id.show_location_btn:
                typeLayout.setVisibility(GONE);
                if(ViewUtils.isVisible(locationLayout)){
                    locationLayout.setVisibility(GONE);
                }else{
                    locationLayout.setVisibility(VISIBLE);
                }
                break;
            case R.id.point_delete_btn:
                getBaseMap().deleteAllMarker();
                break;
            case R.id.btn_single_point_delete:
                getBaseMap().deleteSingleMarker();
                break;
            case R.id.send_point_btn:
                // Sends BaseMap's current point list; when no listener is set, the button has no
                // effect.
                if (onPointFlyListener != null) {
                    onPointFlyListener.PointFly(getBaseMap().getLngLats());
                }
                break;
            case R.id.location_my_btn:
                getBaseMap().moveMyLocation();
                break;
            case R.id.location_drone_btn:
                getBaseMap().moveDroneLocation();
                break;
            case R.id.standard_btn:
                // The indexes are those setMapType expects: 0 standard, 1 satellite, 2 standard
                // night.
                setMapType(0);
                break;
            case R.id.satellite_btn:
                setMapType(1);
                break;
            case R.id.standard_night_btn:
                setMapType(2);
                break;
        }
    }

    public void setOnPointFlyListener(MapView.onPointFlyListener onPointFlyListener) {
        this.onPointFlyListener = onPointFlyListener;
    }

    public List<LngLat> getLngLats() {
        return getBaseMap().getLngLats();
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * show and hide differ only in mapCover's visibility; both re-center the map on the user's
     * location. INVISIBLE in hide keeps the layout space of the cover.
     */
    public void show() {
        mapCover.setVisibility(VISIBLE);
        getBaseMap().moveMyLocation();
    }

    public void hide() {
        mapCover.setVisibility(INVISIBLE);
        getBaseMap().moveMyLocation();
    }

    // 0: standard, 1: satellite, 2: standard night
    private void setMapType(int type){
        // All three highlights are cleared first so that only the chosen one is marked. A type
        // outside 0 to 2 leaves none marked but is still passed to BaseMap.
        standardBtn.setBackgroundResource(0);
        satelliteBtn.setBackgroundResource(0);
        standardNightBtn.setBackgroundResource(0);
        switch (type) {
            case 0:
                standardBtn.setBackgroundResource(R.drawable.draw_map_type_selected);
                break;
            case 1:
                satelliteBtn.setBackgroundResource(R.drawable.draw_map_type_selected);
                break;
            case 2:
                standardNightBtn.setBackgroundResource(R.drawable.draw_map_type_selected);
                break;
        }
        getBaseMap().setMapType(type);
        // The type panel closes once a type is picked.
        typeLayout.setVisibility(GONE);
    }

    /**
     * Called with BaseMap's point list when the send button is pressed.
     */
    public interface onPointFlyListener {
        void PointFly(List<LngLat> points);
    }
}
