/*
 * A RemoteServiceBase whose handleBind does nothing. SDKRemoteService binds clients to it when the
 * real implementation cannot be loaded.
 */
package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.RemoteServiceBase;

public class SDKRemoteNull extends RemoteServiceBase {
    public SDKRemoteNull(Context context) {
        super(context);
    }

    @Override
    public void handleBind(Intent intent) {

    }
}
