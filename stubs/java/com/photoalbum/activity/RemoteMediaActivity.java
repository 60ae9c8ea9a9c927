// Replaces the unpublished photoalbum library's activity.RemoteMediaActivity: the screen for the
// media on the drone's (TF) card. With a drone it asks, through HisiCommandHelper, for the number
// of photos and videos and their file lists, then each file's size, and lists photos and videos
// apart; Delete sends deleteFile and lists the card again once the drone answers. The replies come
// from HisiReceiveDataHandle (its comment gives their layout). Without a drone it says so.
package com.photoalbum.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.hisi.HisiCommandHelper;
import com.valdelix.baselibrary.hisi.HisiReceiveDataHandle;
import com.valdelix.baselibrary.listeners.OnHisiFileListener;
import com.valdelix.gpspro.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaActivity extends AppCompatActivity implements OnHisiFileListener {

    private static final int PHOTO = 0;
    private static final int VIDEO = 1;

    private int pad;
    private TextView status;
    private final LinearLayout[] boxes = new LinearLayout[2];
    private final Map<String, TextView> sizes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pad = (int) (8 * getResources().getDisplayMetrics().density);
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

        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        root.addView(status);
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(LinearLayout.VERTICAL);
        lists.setPadding(pad, 0, pad, pad);
        for (int type = PHOTO; type <= VIDEO; type++) {
            TextView head = new TextView(this);
            head.setText(type == PHOTO ? R.string.photo : R.string.video);
            head.setTextSize(16);
            lists.addView(head);
            boxes[type] = new LinearLayout(this);
            boxes[type].setOrientation(LinearLayout.VERTICAL);
            lists.addView(boxes[type]);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(lists);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        HisiReceiveDataHandle.getInstance().setOnFileListener(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        HisiReceiveDataHandle.getInstance().setOnFileListener(null);
        super.onDestroy();
    }

    /** Lists the card again: photos' number first, the rest follows each reply. */
    private void refresh() {
        sizes.clear();
        for (LinearLayout box : boxes) box.removeAllViews();
        boolean drone = BaseApplication.getInstance().hasDevice();
        status.setText(drone ? "" : getString(R.string.album_remote_no_drone));
        if (drone) HisiCommandHelper.getFileNumbers(PHOTO);
    }

    @Override
    public void onFileNumbers(int type, int count) {
        if (type != PHOTO && type != VIDEO) return;
        if (count > 0) HisiCommandHelper.getFileList(type, 0, count);
        else onFileList(type, Collections.emptyList());
        if (type == PHOTO) HisiCommandHelper.getFileNumbers(VIDEO);
    }

    @Override
    public void onFileList(int type, List<String> names) {
        if (type != PHOTO && type != VIDEO) return;
        boxes[type].removeAllViews();
        if (names.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.album_empty);
            boxes[type].addView(empty);
        }
        for (String name : names) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(this);
            text.setText(name);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView size = new TextView(this);
            size.setPadding(pad, 0, pad, 0);
            row.addView(size);
            sizes.put(name, size);
            Button delete = new Button(this);
            delete.setText(R.string.media_delete);
            delete.setContentDescription(name);
            delete.setOnClickListener(v -> HisiCommandHelper.deleteFile(name));
            row.addView(delete);
            boxes[type].addView(row);
            HisiCommandHelper.getFileInfo(name);
        }
    }

    @Override
    public void onFileInfo(String name, long size) {
        TextView view = sizes.get(name);
        if (view != null) view.setText(Formatter.formatShortFileSize(this, size));
    }

    @Override
    public void onFileDeleted(String name) {
        refresh();
    }
}
