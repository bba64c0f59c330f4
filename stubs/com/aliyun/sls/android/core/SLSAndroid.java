// Stand-in for the Aliyun SLS Android SDK (com.aliyun.sls.android.core.SLSAndroid): only the members the SDK calls.
package com.aliyun.sls.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.core.utdid.Utdid;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the SLS SDK. preInit configures the features and keeps their records; initialize (after
 * the user agreed) starts sending them, with everything kept so far, through a producer client to
 * the network-diagnosis endpoint (or a local file when there is none). Send failures go to the
 * registered credentials callbacks.
 */
public final class SLSAndroid {

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public interface CredentialsCallback {
        void onCall(String feature, LogProducerResult result);
    }

    private static final String FEATURE_NETWORK_DIAGNOSIS = "network_diagnosis";
    private static final String DEFAULT_LOGSTORE = "network_diagnosis";

    private static final List<CredentialsCallback> credentialsCallbacks = new CopyOnWriteArrayList<>();
    private static final List<Log> pending = new ArrayList<>();
    private static Context appContext;
    private static Credentials credentials;
    private static Configuration configuration;
    private static UserInfo userInfo;
    private static LogProducerClient client;
    private static LogProducerConfig producerConfig;
    private static boolean initialized;

    private SLSAndroid() {
    }

    public static synchronized boolean preInit(Context context, Credentials credentials, OptionConfiguration option) {
        if (context == null || credentials == null) {
            return false;
        }
        setup(context, credentials, option);
        return true;
    }

    public static synchronized boolean initialize(Context context, Credentials credentials, OptionConfiguration option) {
        if (context == null || credentials == null) {
            return false;
        }
        setup(context, credentials, option);
        initialized = true;
        startClient();
        return true;
    }

    public static synchronized void setCredentials(Credentials newCredentials) {
        if (newCredentials == null || credentials == null) {
            return;
        }
        Credentials.NetworkDiagnosisCredentials nd = credentials.networkDiagnosisCredentials;
        if (newCredentials.accessKeyId != null) {
            credentials.accessKeyId = newCredentials.accessKeyId;
            nd.accessKeyId = newCredentials.accessKeyId;
        }
        if (newCredentials.accessKeySecret != null) {
            credentials.accessKeySecret = newCredentials.accessKeySecret;
            nd.accessKeySecret = newCredentials.accessKeySecret;
        }
        if (newCredentials.securityToken != null) {
            credentials.securityToken = newCredentials.securityToken;
            nd.securityToken = newCredentials.securityToken;
        }
        if (producerConfig != null) {
            producerConfig.resetSecurityToken(nd.accessKeyId, nd.accessKeySecret, nd.securityToken);
        }
    }

    public static synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static void setUtdid(Context context, String utdid) {
        Utdid.getInstance().setUtdid(context, utdid);
    }

    public static void registerCredentialsCallback(CredentialsCallback callback) {
        if (callback != null) {
            credentialsCallbacks.add(callback);
        }
    }

    private static void setup(Context context, Credentials creds, OptionConfiguration option) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        credentials = creds;
        configuration = new Configuration();
        if (option != null) {
            option.onConfiguration(configuration);
        }
        if (configuration.userInfo != null) {
            userInfo = configuration.userInfo;
        }
        NetworkDiagnosis diagnosis = NetworkDiagnosis.getInstance();
        diagnosis.updateExtensions(creds.networkDiagnosisCredentials.extension);
        // Only the network-diagnosis switch is read here. enableCrashReporter,
        // enableBlockDetection and debuggable have no effect in this stub, unlike the SLS Android
        // SDK, which starts crash reporting and block detection when those switches are on.
        diagnosis.setReporter(Boolean.TRUE.equals(configuration.enableNetworkDiagnosis) ? SLSAndroid::report : null);
    }

    private static String pick(String own, String fallback) {
        return TextUtils.isEmpty(own) ? fallback : own;
    }

    private static void startClient() {
        if (client != null) {
            client.destroyLogProducer();
            client = null;
        }
        Credentials.NetworkDiagnosisCredentials nd = credentials.networkDiagnosisCredentials;
        try {
            producerConfig = new LogProducerConfig(appContext,
                    pick(nd.endpoint, credentials.endpoint),
                    pick(nd.project, credentials.project),
                    pick(nd.logstore, DEFAULT_LOGSTORE),
                    pick(nd.accessKeyId, credentials.accessKeyId),
                    pick(nd.accessKeySecret, credentials.accessKeySecret),
                    pick(nd.securityToken, credentials.securityToken));
            client = new LogProducerClient(producerConfig, (resultCode, reqId, errorMessage, logBytes, compressedBytes) -> {
                LogProducerResult result = LogProducerResult.fromInt(resultCode);
                if (!result.isLogProducerResultOk()) {
                    for (CredentialsCallback callback : credentialsCallbacks) {
                        callback.onCall(FEATURE_NETWORK_DIAGNOSIS, result);
                    }
                }
            });
        } catch (Exception e) {
            client = null;
            return;
        }
        for (Log log : pending) {
            client.addLog(log);
        }
        pending.clear();
    }

    private static synchronized void report(Log log) {
        log.putContent("utdid", Utdid.getInstance().getUtdid(appContext));
        if (userInfo != null) {
            log.putContent("uid", userInfo.uid);
            log.putContent("channel", userInfo.channel);
            for (Map.Entry<String, String> entry : userInfo.ext.entrySet()) {
                log.putContent("ext_" + entry.getKey(), entry.getValue());
            }
        }
        if (initialized && client != null) {
            client.addLog(log);
        } else {
            pending.add(log);
        }
    }
}
