// Stand-in for the Aliyun SLS Android SDK (com.aliyun.sls.android.core.configuration.UserInfo): only the members the SDK calls.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User fields added to every reported record.
 */
public class UserInfo {
    public String uid;
    public String channel;
    public final Map<String, String> ext = new LinkedHashMap<>();

    public void addExt(String key, String value) {
        if (key != null) {
            ext.put(key, value);
        }
    }
}
