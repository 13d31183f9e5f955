/*
 * Keeps the running Application in a static field for code that has no Context, and starts the
 * analytics SDK when the process starts. getInstance returns null until onCreate has run.
 */
package com.welvorio.qianyi;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 友盟统计，MainActivity 的 MobclickAgent.onResume/onPause 依赖它
        UMConfigure.init(this, ThirdConstants.UMENG_APP_KEY, "qianyi", UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
