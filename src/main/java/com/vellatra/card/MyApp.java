/*
 * Keeps the running Application in a static field once onCreate has run, so code without a Context
 * can reach it, and reports login by checking the stored user data.
 */
package com.vellatra.card;

import android.app.Application;

import com.vellatra.card.db.UserInfo;

public class MyApp extends Application {

    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * 是否已登录
     */
    public boolean isLogin() {
        return new UserInfo(this).hasData();
    }
}
