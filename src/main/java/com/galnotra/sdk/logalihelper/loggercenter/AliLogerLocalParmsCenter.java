/*
 * Routes each kind of SLS log to its own producer client, which is built lazily, and stamps each
 * log with the account fields. An upload method first checks the debug switch for its kind, then
 * fills in missing user fields and passes the log to its channel's client. That client is built
 * from the current credentials on first use. updateCredentials destroys every client, so the next
 * log rebuilds them with the new keys, while destroyProducerClient drops only the SDK and game
 * clients. All shared fields are read and written under the instance lock.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.utils.ReportUserParams;
import com.galnotra.sdk.sls.SLSCallbackInfo;

import java.util.EnumMap;
import java.util.Map;

/**
 * SLS 日志的去向：按日志种类各用一个 producer 客户端（SDK 日志、SDK 错误日志、游戏日志、CP 加急日志）。
 * 凭证由 {@link #updateCredentials} 给出；之前写入的日志由客户端保存在本地文件。
 * SDK 调试日志与游戏调试日志各有开关（默认打开），错误日志与加急日志不受开关限制。
 */
public class AliLogerLocalParmsCenter {
    private static final String TAG = "AliLogerLocalParmsCenter";
    private static volatile AliLogerLocalParmsCenter sInstance;

    /**
     * Each channel maps to one client and one project and logstore pair, and client() makes that
     * choice.
     */
    private enum Channel { SDK, SDK_ERROR, GAME, EXPEDITED }

    /**
     * Only the two debug types are stored as keys; isLogEnable derives LOGGER_ALL from them.
     */
    private final Map<LogType, Boolean> switches = new EnumMap<>(LogType.class);
    /**
     * Filled lazily by client(). A missing entry means the client is built on the next log of that
     * channel.
     */
    private final Map<Channel, LogProducerClient> clients = new EnumMap<>(Channel.class);
    /**
     * Null until the first updateCredentials call. Clients built before then get the fallback
     * project and logstore names from client() and null keys.
     */
    private SLSCallbackInfo credentials;
    /**
     * An empty value means "not set", and add() then takes the field from ReportUserParams
     * instead.
     */
    private String appUid = "";
    private String appToken = "";
    private String userId = "";
    private String openId = "";
    private String roleId = "";
    private String serverId = "";

    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }

    private AliLogerLocalParmsCenter() {
        switches.put(LogType.LOGGER_SDK_DEBUG, true);
        switches.put(LogType.LOGGER_GAME_DEBUG, true);
    }

    /**
     * 新的 SLS 凭证：已有客户端全部重建
     */
    public synchronized void updateCredentials(SLSCallbackInfo info) {
        credentials = info;
        // Old clients are destroyed rather than kept because their config holds the previous keys.
        // The next add() builds fresh clients from the new credentials.
        for (LogProducerClient client : clients.values()) {
            client.destroyLogProducer();
        }
        clients.clear();
    }

    public synchronized void setAppUid(String appUid) {
        this.appUid = appUid == null ? "" : appUid;
    }

    public synchronized void setAppToken(String appToken) {
        this.appToken = appToken == null ? "" : appToken;
    }

    public synchronized String getAppToken() {
        return appToken;
    }

    public synchronized void setSLSUserInfo(String userId, String openId, String roleId, String serverId) {
        this.userId = userId == null ? "" : userId;
        this.openId = openId == null ? "" : openId;
        this.roleId = roleId == null ? "" : roleId;
        this.serverId = serverId == null ? "" : serverId;
    }

    public synchronized void setLogSwitcher(LogType logType, boolean enable) {
        // LOGGER_ALL writes both switches and is never stored as a key of its own.
        if (logType == LogType.LOGGER_ALL) {
            switches.put(LogType.LOGGER_SDK_DEBUG, enable);
            switches.put(LogType.LOGGER_GAME_DEBUG, enable);
        } else {
            switches.put(logType, enable);
        }
    }

    /**
     * LOGGER_ALL 在两个开关都打开时为 true
     */
    public synchronized boolean isLogEnable(LogType logType) {
        if (logType == LogType.LOGGER_ALL) {
            // The constructor stores both keys and nothing removes them, so unboxing here always
            // finds a value.
            return switches.get(LogType.LOGGER_SDK_DEBUG) && switches.get(LogType.LOGGER_GAME_DEBUG);
        }
        Boolean enable = switches.get(logType);
        // Any other type without an entry counts as off.
        return enable != null && enable;
    }

    public synchronized void createLogProducerClient(LogType logType) {
        // This only builds clients ahead of time. A channel whose config can't be built stays
        // empty and is retried on its next log.
        for (Channel channel : channelsOf(logType)) {
            client(channel);
        }
    }

    public synchronized void destroyProducerClient(LogType logType) {
        // The error and expedited clients are never touched here; only updateCredentials drops
        // them.
        for (Channel channel : channelsOf(logType)) {
            LogProducerClient client = clients.remove(channel);
            if (client != null) {
                client.destroyLogProducer();
            }
        }
    }

    private static Channel[] channelsOf(LogType logType) {
        switch (logType) {
            case LOGGER_SDK_DEBUG:
                return new Channel[]{Channel.SDK};
            case LOGGER_GAME_DEBUG:
                return new Channel[]{Channel.GAME};
            // LOGGER_ALL lands here and covers both debug channels.
            default:
                return new Channel[]{Channel.SDK, Channel.GAME};
        }
    }

    /** 游戏客户端日志（游戏调试开关） */
    public void sendClientLog(Log log) {
        if (isLogEnable(LogType.LOGGER_GAME_DEBUG)) {
            add(Channel.GAME, log);
        }
    }

    /** CP 加急日志（不受开关限制） */
    public void upLoadCPExpeditedLogInfo(Log log) {
        add(Channel.EXPEDITED, log);
    }

    /** 游戏日志（游戏调试开关） */
    public void upLoadGameLogInfo(Log log) {
        if (isLogEnable(LogType.LOGGER_GAME_DEBUG)) {
            add(Channel.GAME, log);
        }
    }

    /** SDK 内部错误日志（不受开关限制） */
    public void upLoadSDKInteriorErrorLogInfo(Log log) {
        add(Channel.SDK_ERROR, log);
    }

    /** SDK 内部日志（SDK 调试开关） */
    public void upLoadSDKInteriorLogInfo(Log log) {
        if (isLogEnable(LogType.LOGGER_SDK_DEBUG)) {
            add(Channel.SDK, log);
        }
    }

    /** SDK 日志（SDK 调试开关） */
    public void upLoadSDKLogInfo(Log log) {
        if (isLogEnable(LogType.LOGGER_SDK_DEBUG)) {
            add(Channel.SDK, log);
        }
    }

    /**
     * 诊断日志的配置；没有凭证或缺少诊断 project / logstore 时为 null
     */
    public synchronized LogProducerConfig getDiagnoseConfigGlobal() {
        SLSCallbackInfo info = credentials;
        // Both diagnostic names must be non-empty. The endpoint is not checked here, and the keys
        // come from the stored credentials inside config().
        if (info == null || TextUtils.isEmpty(info.getDgc_project_name()) || TextUtils.isEmpty(info.getDgc_log_store_name())) {
            return null;
        }
        return config(info.getEndpoint(), info.getDgc_project_name(), info.getDgc_log_store_name());
    }

    private void add(Channel channel, Log log) {
        // A null log is dropped before any client is built.
        if (log == null) {
            return;
        }
        LogProducerClient client;
        // Stamping the fields and adding the log share one lock. This way a concurrent
        // setSLSUserInfo or updateCredentials cannot mix fields into the log or add it to a client
        // that is being destroyed.
        synchronized (this) {
            // 日志里已有的字段不覆盖；没有设置过的用户字段取当前账号与角色
            put(log, "app_uid", appUid);
            // The user_id fallback is ReportUserParams.getOpenId(), while the open_id fallback is
            // getGmOpenId().
            put(log, "user_id", userId.isEmpty() ? ReportUserParams.getOpenId() : userId);
            put(log, "open_id", openId.isEmpty() ? ReportUserParams.getGmOpenId() : openId);
            put(log, "role_id", roleId.isEmpty() ? ReportUserParams.getRoleId() : roleId);
            put(log, "server_id", serverId.isEmpty() ? ReportUserParams.getServerId() : serverId);
            client = client(channel);
            // The client is null when the context or logstore is missing or construction failed,
            // and the log is then dropped without any message.
            if (client != null) {
                client.addLog(log);
            }
        }
    }

    private static void put(Log log, String key, String value) {
        // Keys already present in the log take priority, so a caller can preset any of these
        // fields.
        if (!log.getContent().containsKey(key)) {
            log.putContent(key, value);
        }
    }

    private LogProducerClient client(Channel channel) {
        LogProducerClient client = clients.get(channel);
        if (client != null) {
            return client;
        }
        // Without credentials, the fixed names below are used, together with a null endpoint and
        // null keys.
        SLSCallbackInfo info = credentials;
        String endpoint = info == null ? null : info.getEndpoint();
        String project;
        String logstore;
        switch (channel) {
            case SDK_ERROR:
                project = info == null ? "sdk" : info.getProject();
                logstore = info == null ? "sdk_error" : info.getSdk_error_logstore();
                break;
            case GAME:
                project = info == null ? "game" : info.getProject_game();
                logstore = info == null ? "game" : info.getLogstore_game();
                break;
            // The expedited channel has its own endpoint but reuses the game project and logstore.
            // Only its no-credential fallback logstore differs, "expedited" instead of "game".
            case EXPEDITED:
                endpoint = info == null ? null : info.getExpedite_endpoint();
                project = info == null ? "game" : info.getProject_game();
                logstore = info == null ? "expedited" : info.getLogstore_game();
                break;
            // The SDK channel.
            default:
                project = info == null ? "sdk" : info.getProject();
                logstore = info == null ? "sdk" : info.getLogstore();
                break;
        }
        LogProducerConfig config = config(endpoint, project, logstore);
        if (config == null) {
            // Nothing is stored when the config is null, so the next log of this channel tries
            // again.
            return null;
        }
        try {
            // The callback only logs sends with a non-zero result code; no retry is made here.
            client = new LogProducerClient(config, (resultCode, reqId, errorMessage, logBytes, compressedBytes) -> {
                if (resultCode != 0) {
                    LLog.w(TAG, "send " + channel + " fail: " + resultCode + " " + errorMessage);
                }
            });
            clients.put(channel, client);
        } catch (Exception e) {
            LLog.e(TAG, "create client fail", e);
        }
        return client;
    }

    private LogProducerConfig config(String endpoint, String project, String logstore) {
        Context context = SDKConfig.INSTANCE.getContext();
        // An empty logstore, for example a name missing from the credentials, yields no config and
        // therefore no client.
        if (context == null || TextUtils.isEmpty(logstore)) {
            return null;
        }
        // The keys always come from the stored credentials, never from the caller, so the
        // diagnostic config and every channel client use the same keys.
        SLSCallbackInfo info = credentials;
        try {
            return new LogProducerConfig(context, endpoint, project, logstore,
                    info == null ? null : info.getAccessKeyId(),
                    info == null ? null : info.getAccessKeySecret(),
                    info == null ? null : info.getSecurityToken());
        } catch (Exception e) {
            LLog.e(TAG, "create config fail", e);
            return null;
        }
    }
}
