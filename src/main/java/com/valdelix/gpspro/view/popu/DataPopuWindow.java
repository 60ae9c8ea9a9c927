/*
 * Shows two text blocks in a centred popup: sensor telemetry from a DataLgInfo, and four distance
 * and speed figures. Either setter can be called before or after the popup is created. Each setter
 * stores its data and calls refresh. refresh does nothing until onCreate has bound the views, and
 * onCreate then calls refresh itself so that data set earlier appears.
 */
package com.valdelix.gpspro.view.popu;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.bean.DataLgInfo;

import java.util.Locale;

/**
 * Raw sensor display of the LSLGCY01 (opened by a long press on the settings button): the last
 * test packet (3007) and the current distances and speeds.
 */
public class DataPopuWindow extends CenterPopupView {

    private TextView tvSensor;
    private TextView tvDistance;
    private DataLgInfo info;
    /**
     * Holds vertical distance, level distance, vertical speed and level speed, in the order the
     * distance format string expects; it stays null until setDistanceInfo is called.
     */
    private float[] distance;

    public DataPopuWindow(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_data;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvSensor = findViewById(R.id.tv_data_sensor);
        tvDistance = findViewById(R.id.tv_data_distance);
        // Shows any data a setter stored before the popup was created, since those earlier refresh
        // calls returned at the null check.
        refresh();
    }

    public void setDataLgInfo(DataLgInfo info) {
        this.info = info;
        refresh();
    }

    public void setDistanceInfo(float verticalDistance, float levelDistance, float verticalSpeed, float levelSpeed) {
        distance = new float[]{verticalDistance, levelDistance, verticalSpeed, levelSpeed};
        refresh();
    }

    private void refresh() {
        // Both views are bound together in onCreate, so checking tvSensor also guards tvDistance;
        // before creation the setters only store their values.
        if (tvSensor == null) return;
        if (info != null) {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the phone language is;
            // the format resource must take these 25 arguments in this order.
            tvSensor.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.data_sensor_format),
                    info.getGyroscopeX(), info.getGyroscopeY(), info.getGyroscopeZ(),
                    info.getGradienterX(), info.getGradienterY(), info.getGradienterZ(),
                    info.getCompassX(), info.getCompassY(), info.getCompassZ(),
                    info.getGpsNumber(), info.getGpsLocation(), info.getGpsLocationAcc(),
                    info.getOtherT(), info.getBarometer(), info.getVoltage(),
                    info.getElectricity1(), info.getElectricity2(),
                    info.getAttitudeRoll(), info.getAttitudePitch(), info.getAttitudeYaw(),
                    info.getAnomalyInsinit(), info.getAnomalyBaroinit(), info.getAnomalyMaginit(),
                    info.getAnomalyGpsinit(), info.getAnomalyFlowinit()));
        }
        // Each block is filled on its own, so one can show data while the other still shows its
        // layout text.
        if (distance != null) {
            tvDistance.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.data_distance_format),
                    distance[0], distance[1], distance[2], distance[3]));
        }
    }
}
