/*
 * Base Binder that keeps a Context for subclasses. handleBind must be implemented, and
 * handleUnbind does nothing unless overridden.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

/**
 * SDKRemoteService 返回的 Binder 的基类
 */
public abstract class RemoteServiceBase extends Binder {

    protected final Context mContext;

    public RemoteServiceBase(Context context) {
        mContext = context;
    }

    public abstract void handleBind(Intent intent);

    public void handleUnbind(Intent intent) {
    }
}
