/*
 * Sets up the SDK base application and then registers a foreground/background listener; on either
 * transition it re-hides the system bars of the current MainActivity, if one has been created.
 */
package com.obravex.drongo;

import com.supersdk.application.SuperApplication;

public class MyApp extends SuperApplication {

    @Override
    public void onCreate(){
        super.onCreate();
        AppFrontBackHelper helper = new AppFrontBackHelper();
        //注册监听函数
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.hideSystemUI();
                }
            }

            @Override
            public void onBack() {
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.hideSystemUI();
                }
            }
        });
    }


}
