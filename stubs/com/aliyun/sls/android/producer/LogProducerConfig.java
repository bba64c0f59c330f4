// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer.LogProducerConfig): only the members the SDK calls.
package com.aliyun.sls.android.producer;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where the logs of one logstore go. With no endpoint the client writes them to a local file.
 */
public class LogProducerConfig {
    private final Context context;
    private final String endpoint;
    private final String project;
    private final String logstore;
    private volatile String accessKeyId;
    private volatile String accessKeySecret;
    private volatile String securityToken;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private String topic = "";

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) throws LogProducerException {
        if (context == null || TextUtils.isEmpty(logstore)) {
            throw new LogProducerException("context and logstore are required");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endpoint = endpoint;
        this.project = project == null ? "" : project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setTopic(String topic) {
        this.topic = topic == null ? "" : topic;
    }

    public void addTag(String key, String value) {
        if (key != null) {
            tags.put(key, value == null ? "" : value);
        }
    }

    /**
     * The URL logs are posted to, or null when they are kept locally. An endpoint with a scheme
     * is used as given; a bare host gets https and the project as subdomain.
     */
    String sendUrl() {
        if (TextUtils.isEmpty(endpoint)) {
            return null;
        }
        String base = endpoint.startsWith("http://") || endpoint.startsWith("https://")
                ? endpoint
                : "https://" + (project.isEmpty() ? "" : project + ".") + endpoint;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/logstores/" + logstore + "/track";
    }

    File localFile() {
        File dir = new File(context.getFilesDir(), "sls");
        return new File(dir, (project.isEmpty() ? "" : project + "_") + logstore + ".log");
    }

    String getProject() {
        return project;
    }

    String getLogstore() {
        return logstore;
    }

    String getAccessKeyId() {
        return accessKeyId;
    }

    String getAccessKeySecret() {
        return accessKeySecret;
    }

    String getSecurityToken() {
        return securityToken;
    }

    String getTopic() {
        return topic;
    }

    Map<String, String> getTags() {
        return tags;
    }
}
