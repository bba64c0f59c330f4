package com.galnotra.sdk.base.report;

import android.content.Context;

import com.galnotra.sdk.CommonResultCallback;

/**
 * The Firebase installation id, from the Firebase module when one is present.
 */
public interface FirebaseService {
    void initFirebaseId(Context context, CommonResultCallback<String> callback);
}
