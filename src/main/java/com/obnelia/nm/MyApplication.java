/*
 * Starts the JPush SDK once, when the application process is created and before any activity.
 */
package com.obnelia.nm;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化极光推送
        JPushInterface.init(this);
    }
}
