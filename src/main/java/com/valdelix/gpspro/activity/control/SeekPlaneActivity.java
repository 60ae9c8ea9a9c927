/*
 * Shows a map with the phone's own position and a drone marker placed at the coordinates passed in
 * as the ipadLon and ipadLat extras. initView builds the map, registers this activity as the
 * location listener and attaches a compass listener. Each location fix then moves the own-position
 * marker and calls setIpadDroneLocation to place the drone marker again, while each compass
 * reading rotates the map. The back button finishes the activity.
 */
package com.valdelix.gpspro.activity.control;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.valdelix.base_map.CompassUtils;
import com.valdelix.base_map.MapUiSettings;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.utils.SpUtil;
import com.valdelix.gpspro.view.map.BaseMapView;

/**
 * 找飞机或平板
 */
public class SeekPlaneActivity extends BaseActivity implements LocationListener {
    private BaseMapView baseMapView;
    private LocationUtils mLocationUtils;
    private CompassUtils mCompassUtils;

    /**
     * Raw strings from the scanner; they are parsed only when a fix arrives.
     */
    private String ipadLon;
    private String ipadLat;

    private CustomButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_drone);
        initView();
        Intent intent = getIntent();
        // setIpadDroneLocation parses both extras with Double.valueOf on every location fix. A
        // missing or non-numeric value places no drone marker.
        ipadLon = intent.getStringExtra("ipadLon");
        ipadLat = intent.getStringExtra("ipadLat");
    }

    private void initView() {
        baseMapView = findViewById(R.id.base_map_view);
        btnBack = findViewById(R.id.btn_back);

        mLocationUtils = new LocationUtils(getContext());
        mLocationUtils.setLocationListener(this);


        mCompassUtils = new CompassUtils(getContext());
        mCompassUtils.setCompassLister(compassLister);


        MapUiSettings mapUiSettings = new MapUiSettings();
        mapUiSettings.setMyLocationButtonEnabled(true);


        // The last known location seeds the map before any fix arrives, and the language check is
        // passed to init with it.
        Location lastKnownLocation = mLocationUtils.getLastKnownLocation();
        boolean isChina = AppUtils.isChinese();
        baseMapView.init(lastKnownLocation, isChina);
        baseMapView.getBaseMap().
                setPlaneIcon(R.drawable.ic_map_drone_location)
                .setMyIcon(R.drawable.ic_map_my_loaction)
                .setOnlyLook(true)
                .setUiSettings(mapUiSettings)
                .setMaxDistance(50);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Reads drone coordinates stored in preferences, 0 when a key is absent, and places the marker
     * at altitude 0.
     */
    private void setDroneLocation() {
        float longotude = SpUtil.getSpUtil().getSPValue("drone_longitude", 0f);
        float latitude = SpUtil.getSpUtil().getSPValue("drone_latitude", 0f);

        float altitude = 0f;
        baseMapView.getBaseMap().setDroneLocation(longotude, latitude, altitude);
    }

    /**
     * Double.valueOf throws NullPointerException for a null extra and NumberFormatException for
     * text that is not a number. Catching both lets the fix still update the own position.
     */
    private void setIpadDroneLocation() {
        float altitude = 0f;
        try {
            baseMapView.getBaseMap().setDroneLocation(Double.valueOf(ipadLon), Double.valueOf(ipadLat), altitude);
        } catch (NullPointerException | NumberFormatException e) {
            // The scanned text held no position: no drone marker.
        }
    }

    CompassUtils.CompassLister compassLister = new CompassUtils.CompassLister() {
        @Override
        public void onOrientationChange(float _phoneDirection) {
            // The heading is offset by 90 and mirrored against 360: a heading of 30 gives 240, and
            // headings over 270 go negative, so 300 gives -30, which is passed on after truncation
            // to int.
            float rotate = 360 - (_phoneDirection + 90);
            if (baseMapView != null)
                baseMapView.getBaseMap().onRotate((int) rotate);
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        if (baseMapView != null) {
            baseMapView.getBaseMap().setMyLocation(location);
            // The drone marker is placed only from here, on every fix and from the same two
            // extras, so it appears only after the first fix.
            setIpadDroneLocation();
        }

    }

    /**
     * The provider callbacks are left empty; only position fixes are used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
