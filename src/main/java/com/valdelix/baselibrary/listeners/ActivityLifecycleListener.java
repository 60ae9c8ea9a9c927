/*
 * Counts started activities to tell foreground from background, and keeps each created, not yet
 * destroyed activity so all of them can be finished at once. The first start removes any queued
 * EXIT_APP and posts ENTER_FOREGROUND to the given handler. The last stop posts ENTER_BACKSTAGE
 * and a delayed EXIT_APP.
 */
package com.valdelix.baselibrary.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities. The app going to the background posts ENTER_BACKSTAGE and, after
 * ConfigureInfo.exitAppDelayed ms still in the background, EXIT_APP; coming back posts
 * ENTER_FOREGROUND and cancels the pending exit.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private final Handler mHandler;
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Started minus stopped activities; 0 means the app is in the background.
     */
    private int mStarted = 0;

    public ActivityLifecycleListener(Handler handler) {
        mHandler = handler;
    }

    public void finishActivities() {
        // Iterates over a copy, because finishing can lead to onActivityDestroyed removing entries
        // from the list.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) activity.finish();
        }
        mActivities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 counts as coming to the foreground; one activity opening
        // another moves the count 1, 2, then back to 1, with no messages.
        if (mStarted++ == 0) {
            mHandler.removeMessages(BaseApplication.EXIT_APP);
            mHandler.sendEmptyMessage(BaseApplication.ENTER_FOREGROUND);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at 0 when a stop arrives without a matching start.
        if (mStarted > 0 && --mStarted == 0) {
            mHandler.sendEmptyMessage(BaseApplication.ENTER_BACKSTAGE);
            mHandler.sendEmptyMessageDelayed(BaseApplication.EXIT_APP, ConfigureInfo.exitAppDelayed);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
