package com.solravik.igame;

import android.app.Application;

import com.solravik.igame.platform.Platform;

import sdk.SDKHelper;

/**
 * The game's Application. The platform keeps the application, reads its configuration, and the
 * SDK is set up here, before the first activity is created.
 */
public class IGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Platform.getInstance().initApp(this);
        Platform.getInstance().getParameters();
        SDKHelper.initApp(this);
    }

    @Override
    public void onTerminate() {
        SDKHelper.onApplicationTerminate();
        super.onTerminate();
    }
}
