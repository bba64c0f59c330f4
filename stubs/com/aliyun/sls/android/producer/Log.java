// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer.Log): only the members the SDK calls.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log record: ordered key/value contents and the time it was made.
 */
public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();
    private final long logTime = System.currentTimeMillis() / 1000;

    public void putContent(String key, String value) {
        if (key == null) {
            return;
        }
        content.put(key, value == null ? "" : value);
    }

    public void putContents(Map<String, String> contents) {
        if (contents == null) {
            return;
        }
        for (Map.Entry<String, String> entry : contents.entrySet()) {
            putContent(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, String> getContent() {
        return content;
    }

    public long getLogTime() {
        return logTime;
    }
}
