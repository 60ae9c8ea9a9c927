/*
 * Opens the media browser on a folder given in the intent and, on back, reopens the screen whose
 * class name was supplied. The static intent method writes both extras under the keys that
 * onCreate reads.
 */
package com.valdelix.gpspro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.fragment.MediaFragment;
import com.valdelix.gpspro.utils.StatusBarUtils;

public class MyMediaActivity extends BaseActivity {

    private MediaFragment mediaFragment;

    private String returnActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Stored in the static Setting.savePath rather than per instance, and null if the extra
        // was not set.
        Setting.savePath = intent.getStringExtra("MEDIA_PATH");
        returnActivity = intent.getStringExtra("RETURN_ACTIVITY");
        StatusBarUtils.setTransparent(this);
        setContentView(R.layout.activity_media);
        mediaFragment = MediaFragment.getInstance(1);
        // replace drops a page restored after recreation, so only this one is shown.
        // commitAllowingStateLoss keeps it from throwing if the state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_fragment, mediaFragment)
                .commitAllowingStateLoss();
    }

    public static Intent intent(Context context, Class<? extends Activity> cls, String path) {
        Intent intent = new Intent(context, MyMediaActivity.class);
        intent.putExtra("MEDIA_PATH", path);
        // A null class leaves the return extra out, so back only closes this screen.
        if (cls != null)
            intent.putExtra("RETURN_ACTIVITY", cls.getName());

        return intent;
    }

    @Override
    public void onBackPressed() {
        // super is not called; the named activity is started here instead. WelcomeActivity passes
        // its own class and then finishes, so it reappears on back. A class that fails to load is
        // only printed, and the screen still closes.
        mediaFragment.dismiss();
        if (!ObjectUtils.isEmpty(returnActivity)) {
            try {
                Class cls = Class.forName(returnActivity);
                startActivity(new Intent(this, cls));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
