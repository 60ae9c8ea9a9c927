/*
 * Lists every stored RecordBean and shows their total mileage and average speed and altitude above
 * the list, all computed once in onCreate.
 */
package com.valdelix.gpspro.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.activity.adapter.RecordAdapter;
import com.valdelix.gpspro.bean.RecordBean;
import com.valdelix.gpspro.model.LiteDao;
import com.valdelix.gpspro.utils.FullUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordActivity extends BaseActivity {


    @BindView(R.id.rv_record)
    RecyclerView rvRecord;
    @BindView(R.id.tv_total_mileage)
    TextView tvTotalMileage;
    @BindView(R.id.tv_mean_speed)
    TextView tvMeanSpeed;
    @BindView(R.id.tv_mean_altitude)
    TextView tvMeanAltitude;

    List<RecordBean> mDatas;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the full-screen setting each time window focus changes, passing whether focus
        // was gained.
        FullUtils.setFull(hasFocus, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);


        mDatas = new ArrayList<>();
        // The adapter is given this list, which is filled once from LiteDao.
        mDatas.addAll(LiteDao.getAll(RecordBean.class));

        RecordAdapter adapter = new RecordAdapter(mDatas);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        rvRecord.setAdapter(adapter);

        float speed = 0f;
        float altitude = 0f;
        float mileage = 0f;
        for(int i = 0; i < mDatas.size(); i++){
            speed += mDatas.get(i).getSpeed();
            altitude += mDatas.get(i).getAltitude();
            mileage += mDatas.get(i).getMileage();
        }
        // Mileage is summed while speed and altitude are averaged. For example, two records with
        // speeds 10 and 20, altitudes 100 and 50, and mileage 3 and 4 show 7, 15 and 75. With no
        // records the division is skipped, so all three show 0 instead of NaN.
        if(mDatas.size() > 0){
            speed = speed / mDatas.size();
            altitude = altitude / mDatas.size();
        }
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language; each
        // resource string takes one float.
        tvTotalMileage.setText(String.format(Locale.ENGLISH, getString(R.string.total_mileage), mileage));
        tvMeanSpeed.setText(String.format(Locale.ENGLISH, getString(R.string.mean_speed), speed));
        tvMeanAltitude.setText(String.format(Locale.ENGLISH, getString(R.string.mean_altitude), altitude));
    }

    @OnClick(R.id.btn_back)
    public void onClick() {
        finish();
    }
}
