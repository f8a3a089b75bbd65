package com.briverix.robotclient;

import android.app.Application;

import com.briverix.robotclient.ease.Ease;

/**
 * 应用入口,保存全局实例并初始化环信
 */
public class App extends Application {

    private static App instance;

    /**
     * The instance is set in onCreate, before any LocalData group is first used.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Ease.init(this);
    }
}
