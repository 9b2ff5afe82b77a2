/*
 * Keeps a running count of this app's activities that are between onStart and onStop, fed by
 * lifecycle callbacks that onCreate registers on the application itself, and reports the app as in
 * the foreground while that count is above zero.
 */
package com.simple.apps.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, so AdmobUtil can tell whether the app is in the foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * When one activity opens another, the new one starts before the old one stops, so the count
     * goes 1, 2, 1 and never touches zero while the user moves between screens.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
