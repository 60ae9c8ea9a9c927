/*
 * Shows a help picture chosen from app-wide connection state, plus a link to the problems screen.
 * The picture is picked once in onCreate from MyApplication.protocol, the drone type fields and
 * PlayInfo.firmwareVer. Fast repeated taps on the picture are counted in clickTime and clickCount,
 * and enough of them open LogListActivity.
 */
package com.valdelix.gpspro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.app.MyApplication;
import com.valdelix.gpspro.model.ProtocolEnum;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.help_img)
    ImageView helpImg;
    @BindView(R.id.problems_tv)
    TextView problemsTv;

    private long clickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        initView();

        problemsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AppProblemsActivity.class);
            }
        });

    }

    private void initView() {
        // Uses the same branch order as the welcome screen's start button: the two named protocols
        // first, then a missing or empty firmware version, else the normal picture pair.
        if(MyApplication.protocol == ProtocolEnum.VISON || MyApplication.protocol == ProtocolEnum.LAN_GUANG){
            if(MyApplication.vsDroneType == 11){
                helpImg.setImageResource(R.drawable.img_help_gps_ob);
            }else if(MyApplication.lgDroneType.contains("HC7582HM")){
                helpImg.setImageResource(R.drawable.img_help_gps_more);
            }else{
                helpImg.setImageResource(R.drawable.img_help_gps);
            }
        }else if(PlayInfo.firmwareVer == null || PlayInfo.firmwareVer.isEmpty()){
            if(MyApplication.vsDroneType == 11){
                helpImg.setImageResource(R.drawable.img_help_gps_ob);
            }else{
                helpImg.setImageResource(R.drawable.img_help_gps);
            }
        }else{
            if(MyApplication.lhDroneNormalType == 0x15){
                helpImg.setImageResource(R.drawable.img_help);
            }else{
                helpImg.setImageResource(R.drawable.img_help_hc);
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.help_img})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.help_img:
                long time = System.currentTimeMillis();
                // Each tap within 700 ms of the previous one adds one, and a slower tap resets the
                // count to 0. The first tap always resets because clickTime starts at 0, so nine
                // taps, each under 700 ms apart, reach 8 and open the log list.
                if (time - clickTime < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = time;
                if (clickCount >= 8) {
                    clickCount = 0;
                    startActivity(LogListActivity.class);
                }
                break;
            default:
                break;
        }
    }
}
