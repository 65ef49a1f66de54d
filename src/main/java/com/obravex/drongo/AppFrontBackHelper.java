/*
 * Reports the app's moves between front and back to one listener by counting activities that have
 * started but not yet stopped. register installs lifecycle callbacks on the Application. Each
 * start raises the count and calls onFront when it goes from 0 to 1. Each stop lowers it and calls
 * onBack when it falls back to 0. The other lifecycle callbacks do nothing.
 */
package com.obravex.drongo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the front or goes to the back, by counting the started activities.
 */
public class AppFrontBackHelper {

    /**
     * Activities started and not yet stopped. When one activity opens another, Android starts the
     * new one before it stops the old one, so the count goes 1, 2, 1 and neither listener method
     * fires.
     */
    private int activityStartCount = 0;

    public void register(Application application, final OnAppStatusListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
                // 第一个Activity启动，应用回到前台
                if (activityStartCount == 1) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                // 最后一个Activity停止，应用进入后台
                if (activityStartCount == 0) {
                    listener.onBack();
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
        });
    }

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
