// Replaces the unpublished photoalbum library's activity.RemoteMediaActivity: the screen for the
// media on the drone's (TF) card. The app can ask for the card's file list
// (HisiCommandHelper.getFileList, legacy UsbTransportManager.readRemotePictures), but no code in
// the tree reads the answer (DeviceInfoManager hands FF 35 19 0A replies other than codes 2, 3 and
// 31 only to SendDataManager, which knows no file list), so this screen lists nothing and says so.
package com.photoalbum.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.gpspro.R;

public class RemoteMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.ic_album_back);
        back.setContentDescription(getString(R.string.album_back));
        back.setOnClickListener(v -> finish());
        bar.addView(back, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        TextView title = new TextView(this);
        title.setText(R.string.album_remote_title);
        title.setTextSize(18);
        title.setPadding(pad, 0, 0, 0);
        bar.addView(title);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView empty = new TextView(this);
        empty.setText(R.string.album_remote_none);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
