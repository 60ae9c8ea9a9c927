/*
 * Loads every stored RecordBean once when the popup is built, lists them in a RecyclerView and
 * fills three summary texts from one pass over the same list. The back button dismisses the popup.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.adapter.RecordAdapter;
import com.valdelix.gpspro.bean.RecordBean;
import com.valdelix.gpspro.model.LiteDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Flight records panel opened from the control screen: the stored records (LiteDao) and, as in
 * RecordActivity, the total distance and the mean top speed and altitude.
 */
public class RecordPopu extends CenterPopupView {

    public RecordPopu(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rvRecord = findViewById(R.id.rv_record);
        TextView tvTotalMileage = findViewById(R.id.tv_total_mileage);
        TextView tvMeanSpeed = findViewById(R.id.tv_mean_speed);
        TextView tvMeanAltitude = findViewById(R.id.tv_mean_altitude);
        findViewById(R.id.btn_back).setOnClickListener(v -> dismiss());

        // A new ArrayList copy, so the adapter and the totals below work on the same list.
        List<RecordBean> datas = new ArrayList<>(LiteDao.getAll(RecordBean.class));
        rvRecord.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecord.setAdapter(new RecordAdapter(datas));

        float speed = 0f;
        float altitude = 0f;
        float mileage = 0f;
        // Mileage stays a sum while speed and altitude are averaged: speeds 10 and 20 give 15, and
        // mileages 3 and 4 give 7.
        for (RecordBean bean : datas) {
            speed += bean.getSpeed();
            altitude += bean.getAltitude();
            mileage += bean.getMileage();
        }
        // Guards the division, so with no records all three values show 0.
        if (datas.size() > 0) {
            speed = speed / datas.size();
            altitude = altitude / datas.size();
        }
        // The English locale keeps a dot as the decimal separator whatever the device language is.
        tvTotalMileage.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.total_mileage), mileage));
        tvMeanSpeed.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.mean_speed), speed));
        tvMeanAltitude.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.mean_altitude), altitude));
    }
}
