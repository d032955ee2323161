/*
 * Application base that, on creation, stores itself and its application context in static fields
 * for process-wide access. It sets TAG to the concrete subclass's simple name and initializes
 * xUtils with debug logging off. initUMeng is an empty hook that subclasses may override.
 */
package com.dorravik.sports.base;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public abstract class BaseApp extends Application {
    protected static Application mInstance;
    public static Context mContext;
    protected String TAG;
    private boolean mInitAli = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = getApplicationContext();
        TAG = getClass().getSimpleName();

        initXutils();
        initUMeng();

    }

    public void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
    }


    public void initUMeng() {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }


}
