// Stand-in for the Aliyun SLS Android SDK (com.aliyun.sls.android.core.utdid.Utdid): only the members the SDK calls.
package com.aliyun.sls.android.core.utdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id reported with every record: the one set by the app, else a random id kept in
 * shared preferences.
 */
public class Utdid {
    private static final String SP_NAME = "sls_utdid";
    private static final String KEY = "utdid";
    private static final Utdid INSTANCE = new Utdid();

    public static Utdid getInstance() {
        return INSTANCE;
    }

    public synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }

    public synchronized void setUtdid(Context context, String utdid) {
        if (context == null || utdid == null || utdid.isEmpty()) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY, utdid).apply();
    }
}
