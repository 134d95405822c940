/*
 * Counts the started activities so that the Growthy manager starts once when the count goes from
 * zero to one and stops once when it returns to zero.
 */
package com.linecorp.common.android.growthy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Starts Growthy when the app's first activity starts and stops it when its last one stops.
 */
class GrowthyActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * A plain counter is enough because lifecycle callbacks arrive on the main thread.
     */
    private int mStartedActivities = 0;

    GrowthyActivityLifecycleMonitor() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++mStartedActivities == 1) {
            GrowthyManager.start();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps an unmatched stop from driving the count below zero.
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            GrowthyManager.stop();
        }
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
