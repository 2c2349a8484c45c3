/*
 * Once IxviTiaApplication registers this class, its callbacks run for every activity; only resume
 * and pause touch the shared static flag.
 */
package ixvitia.daba;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps paused at 1 while the app's last activity is paused (the app is in the background), and
 * at 0 while one of its activities is in front or none has run yet.
 */
public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Moving from activity A to B pauses A (1) and then resumes B (0), so 1 lasts only for that
     * gap unless nothing resumes.
     */
    public static int paused = 0;

    @Override
    public void onActivityResumed(Activity activity) {
        paused = 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
