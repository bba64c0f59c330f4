/*
 * Picks the remote-service implementation at bind time. A config flag selects the abroad or the
 * domestic class name, which is loaded by reflection and built with this service as its Context.
 * The created object handles the bind intent and is returned as the binder. If loading or
 * construction fails, an SDKRemoteNull stands in so clients still get a binder. Unbind is
 * forwarded to whichever object is held.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.RemoteServiceBase;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
    public static final String TAG = "SDKRemoteService";

    public RemoteServiceBase remote;

    @Override
    public IBinder onBind(Intent intent) {
        String className;
        if (AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) {
            className = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
        } else {
            className = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        }
        if (!TextUtils.isEmpty(className)) {
            try {
                Class clazz = Class.forName(className);
                Constructor constructor = clazz.getDeclaredConstructor(Context.class);
                // Allows the constructor to be called even if it is not public.
                constructor.setAccessible(true);
                remote = (RemoteServiceBase) constructor.newInstance(this);
                remote.handleBind(intent);
                return remote;
            } catch (Exception e) {
                LLog.w(TAG, "onBind:", e);
                this.remote = new SDKRemoteNull(this);
                this.remote.handleBind(intent);
                return remote;
            }
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (this.remote != null) {
            // remote is set by every path through onBind, so it is null here only if no bind
            // happened.
            this.remote.handleUnbind(intent);
        }
        return super.onUnbind(intent);
    }
}
