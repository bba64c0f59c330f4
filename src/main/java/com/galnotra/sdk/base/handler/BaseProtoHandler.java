/*
 * Sends protocol requests to the server and hands the parsed results back to listeners and
 * subclasses. Each send method gets a file name, usually by looking up the command number in
 * HttpsConstants.CMD_FILE_MAP, and quietly does nothing when that name is empty. Otherwise the
 * request goes to HttpsEngine through the proto thread's handler, with the callback wrapped in a
 * ProxyCheckRequestListener. When the callback is a ProtoRequestListener, the response is parsed
 * into a JsonResponse and delivered in a fixed order: the per-request ProtoResultListener, then
 * every listener in the static set, then the subclass's onReceive through the synchronized
 * handleReceive. Overloads that take a caller's HttpRequestListener skip that chain and report
 * only to that listener.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.error.ServerErrorMsg;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * 协议处理基类，与协议服务器进行交互，将结果通过回调告知开发者。
 *
 */
public abstract class BaseProtoHandler {
    private static final String TAG = "BaseProtoHandler";
    
    /**
     * 请求监听
     *
     */
    private static final Set<ProtoResultListener> sProtoRequestListeners = new CopyOnWriteArraySet<ProtoResultListener>();

    /**
     * Registration is process-wide because the set is static. Adding the same listener twice keeps
     * only one entry. The copy-on-write set lets listeners be added or removed while
     * callProtoResultListeners is iterating over it.
     */
    public static void addProtoResultListener(ProtoResultListener protoRequestListener) {
        sProtoRequestListeners.add(protoRequestListener);
    }

    public static void removeProtoResultListener(ProtoResultListener protoRequestListener) {
        sProtoRequestListeners.remove(protoRequestListener);
    }
    
    protected BaseProtoHandler() {
    }

    /**
     * This is the shortest form: the file name comes from CMD_FILE_MAP for cmd, and no extra
     * Bundle is passed. A cmd with no mapping makes the call a no-op, and no callback of any kind
     * follows.
     */
    protected final void sendHttpsRequest(final int cmd, Map<String, String> params) {
        sendHttpsRequest(cmd, HttpsConstants.CMD_FILE_MAP.get(cmd), params, null);
    }
    
    protected final void sendHttpsRequest(final int cmd, Map<String, String> params, Bundle extra) {
        sendHttpsRequest(cmd, HttpsConstants.CMD_FILE_MAP.get(cmd), params, extra);

    }
    /**
     * Sends to the given host and port instead of the engine's default destination, and still
     * resolves the file name from cmd.
     */
    protected final void sendHttpsRequest(final int cmd, final String hostName, final int port,Map<String, String> params, Bundle extra) {
        sendHttpsRequest(cmd, hostName, port, HttpsConstants.CMD_FILE_MAP.get(cmd), params, extra);
    }

    /**
     * Works like the host/port form but goes to postHttpsRequestAsyncNoRetry instead of
     * postHttpsRequestAsync.
     */
    protected final void sendHttpsRequestNoRetry(final int cmd, final String hostName, final int port,Map<String, String> params, Bundle extra) {
        sendHttpsRequestNoRetry(cmd, hostName, port, HttpsConstants.CMD_FILE_MAP.get(cmd), params, extra);
    }

    /**
     * The empty-name check runs on the caller's thread before anything is posted. An unmapped
     * command therefore returns at once, with no onReceive call and no listener call.
     */
    private final void sendHttpsRequest(final int cmd, final String fileName, final Map<String, String> params, final Bundle extra) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The ProtoRequestListener sends the response back into this handler. The proxy
                // wrapper is given the configured server port, the file name looked up from cmd,
                // and the same params map.
                HttpsEngine.getInstance().postHttpsRequestAsync(fileName, params, extra, 
                        new ProxyCheckRequestListener(new ProtoRequestListener(cmd, params), ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });

    }

    private final void sendHttpsRequest(final int cmd, final String hostName, final int port, final String fileName, final Map<String, String> params,
                                        final Bundle bundle) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsRequestAsync(hostName, port, fileName, params, 
                        new ProxyCheckRequestListener(new ProtoRequestListener(cmd, params), ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });

    }

    private final void sendHttpsRequestNoRetry(final int cmd, final String hostName, final int port, final String fileName, final Map<String, String> params,
                                        final Bundle bundle) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsRequestAsyncNoRetry(hostName, port, fileName, params,
                        new ProxyCheckRequestListener(new ProtoRequestListener(cmd, params), ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });

    }

    /**
     * The caller's HttpRequestListener is wrapped directly. The response is therefore not parsed
     * into a JsonResponse here, and neither the global listeners nor onReceive are called for it.
     */
    protected final void sendHttpsRequest(final int cmd, final String fileName, final Map<String, String> params,
            final Bundle extra, final HttpsEngine.HttpRequestListener listener) {

        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsRequestAsync(fileName, params, extra, 
                        new ProxyCheckRequestListener(listener, ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });
    }
    
    /**
     * Subclasses can run their own work on the same handler that sends requests. Since both use
     * post, that work is queued in order with the sends.
     */
    protected final void runOnProtoThread(Runnable r) {
        ThreadManager.getInstance().getProtoThreadHandler().post(r);
    }
    
    /**
     * Unlike the other senders, this one does not post to the proto thread. It calls the engine's
     * without-common-params method on whatever thread invokes it, and results still flow through
     * ProtoRequestListener.
     */
    protected final void sendHttpsRequestWithoutCommonParamsOnCurrentThread(final int cmd, final Map<String, String> params, final Bundle retryInfo) {
        final String fileName = HttpsConstants.CMD_FILE_MAP.get(cmd);
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        
        HttpsEngine.getInstance().postHttpsRequestAsyncWithoutCommonParams(fileName, params, retryInfo, 
                new ProxyCheckRequestListener(new ProtoRequestListener(cmd, params), ServerConstants.getPort(), fileName, params, false));
    }

    /**
     * JSON-body counterpart of sendHttpsRequest. Results still go through ProtoRequestListener, so
     * parsing, the global listeners and onReceive all apply.
     */
    protected final void sendHttpsJsonRequest(final int cmd, final String fileName, final Map<String, String> params,
                                              final Bundle extra) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsJsonRequestAsync(fileName, params, extra,
                          new ProxyCheckRequestListener(new ProtoRequestListener(cmd, params), ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });
    }

    protected final void sendHttpsJsonRequest(final int cmd, final String fileName, final Map<String, String> params,
            final Bundle extra, final HttpsEngine.HttpRequestListener listener) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsJsonRequestAsync(fileName, params, extra,
                        new ProxyCheckRequestListener(listener, ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });
    }

    /**
     * Uses the engine's JSON URL post, and the caller's listener receives the raw response string.
     */
    protected final void sendHttpsJsonUrlRequest(final int cmd, final String fileName, final Map<String, String> params,
            final Bundle extra, final HttpsEngine.HttpRequestListener listener) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpsEngine.getInstance().postHttpsJsonUrlRequestAsync(fileName, params, extra,
                        new ProxyCheckRequestListener(listener, ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params));
            }
        });
    }

    /**
     * Same as sendHttpsJsonUrlRequest except that false is passed as the last proxy-wrapper
     * argument. QueryDeviceRegisterHandler passes a file name that already carries a query string
     * here.
     */
    protected final void sendHttpsJsonUrlNoParamsRequest(final int cmd, final String fileName, final Map<String, String> params,
                                           final Bundle extra, final HttpsEngine.HttpRequestListener listener) {
        if(TextUtils.isEmpty(fileName)){
            return;
        }
        ThreadManager.getInstance().getProtoThreadHandler().post(()-> {
            HttpsEngine.getInstance().postHttpsJsonUrlRequestAsync(fileName, params, extra,
                    new ProxyCheckRequestListener(listener, ServerConstants.getPort(), HttpsConstants.CMD_FILE_MAP.get(cmd),params,false));
        });
    }


    /**
     * Broadcasts under cmd through the internal observable. Each caller decides the layout of
     * params, so observers must unpack them per command.
     */
    protected final void notifyObservers(int cmd, Object... params) {
        Observables.getInternal().notifyCmd(cmd, params);
    }

    /**
     * Synchronized on this handler, so onReceive calls from overlapping responses never run at the
     * same time for one instance. ProtoRequestListener.onComplete is the caller that goes through
     * this lock.
     */
    protected final synchronized void handleReceive(int cmd, Map<String, String> params, Bundle extra, boolean success,
            int errCode, JSONObject data, JSONObject result) {
        onReceive(cmd, params, extra, success, errCode, data, result);
    }

    /**
     * Default bridge from the seven-argument callback to the abstract six-argument one, after
     * logging. The result object is dropped, so a subclass that needs it must override this
     * method.
     */
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data, JSONObject result) {
        LLog.d(TAG,"onReceive: "+cmd+", success = "+success +", errCode = "+errCode);
        onReceive(cmd, params, extra, success, errCode, data);
    }

    /**
     * Subclass hook. success is true only when the response parsed and reported success, and
     * errCode is then 0.
     */
    protected abstract void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data);

    /**
     * Adapts HttpsEngine callbacks into ProtoResultListener deliveries for one command. It keeps
     * cmd and the request params so each result can be matched to its request.
     */
    public class ProtoRequestListener implements HttpsEngine.HttpRequestListener {

        private final int mCmd;
        private final Map<String, String> mParams;
        private final ProtoResultListener mProtoResultListener;

        /**
         * With no per-request listener, only the global listeners and onReceive receive the
         * result.
         */
        public ProtoRequestListener(int cmd, Map<String, String> params) {
            this.mCmd = cmd;
            this.mParams = params;
            mProtoResultListener = null;
        }

        public ProtoRequestListener(int cmd, Map<String, String> params, ProtoResultListener protoResultListener) {
            this.mCmd = cmd;
            this.mParams = params;
            this.mProtoResultListener = protoResultListener;
        }

        @Override
        public void onSuccess(int errCode, String result, Bundle extra) {
            // Parsing is keyed by the command's file name. A null JsonResponse means the body
            // could not be turned into a response, so it is reported as a failure with the
            // transport's errCode and no data.
            JsonResponse jsonResponse = JsonResponse.parseData(HttpsConstants.CMD_FILE_MAP.get(mCmd), result);
            if (jsonResponse == null) {
                this.onComplete(mCmd, mParams, extra, false, errCode, null, null);
            } else {
                if (!jsonResponse.isSuccess()) {
                    LLog.re(TAG, "server error : " + result);
                    // The server's error code and message are stored in ServerErrorMsg before any
                    // listener is called.
                    ServerErrorMsg.put(jsonResponse.getErrCode(), jsonResponse.getErrMsg());
                    
                    // On this server-error path, exceptions thrown by listeners or onReceive are
                    // caught and printed. On the success path and the null-response path they
                    // propagate back to the engine.
                    try {
                        this.onComplete(mCmd, mParams, extra, false, jsonResponse.getErrCode(), jsonResponse.getData(), jsonResponse.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    
                } else {
                    // errCode is set to 0 on success, whatever value the transport passed in.
                    this.onComplete(mCmd, mParams, extra, true, 0, jsonResponse.getData(), jsonResponse.getResult());
                }
            }
        }

        @Override
        public void onFail(int errCode, Exception e, Bundle extra) {
            // A transport failure carries only the engine's error code, with no data or result.
            this.onComplete(mCmd, mParams, extra, false, errCode, null, null);
        }

        /**
         * The delivery order is fixed: the per-request listener, then each global listener (each
         * in its own try/catch), then handleReceive under the handler's lock.
         */
        private void onComplete(int cmd, Map<String, String> params, Bundle extra, boolean isSuccess, int errCode, JSONObject data,
                                JSONObject result) {


            if (mProtoResultListener != null) {
                mProtoResultListener.onComplete(cmd, params, extra, isSuccess, errCode, data, result);
            }
            callProtoResultListeners(cmd, params, extra, isSuccess, errCode, data, result);
            BaseProtoHandler.this.handleReceive(cmd, params, extra, isSuccess, errCode, data, result);

        }

    }

    /**
     * Implementations can be registered globally or passed with a single request. For one request,
     * both kinds are called, the per-request one first.
     */
    public interface ProtoResultListener {
        /**
         * 网络请求完成后的回调接口
         *
         * @param cmd 请求命令字ID
         * @param params 请求参数
         * @param extra 附加信息
         * @param isSuccess 标志请求是否成功
         * @param errCode 错误码（请求成功时为0）
         * @param data 响应中的data部分，json格式
         * @param result 响应中的result部分，json格式
         */
        void onComplete(int cmd, Map<String, String> params, Bundle extra, boolean isSuccess, int errCode, JSONObject data,
                        JSONObject result);
    }


    /**
     * The file name is resolved from cmd. If it is missing, the call fails at once on the caller's
     * thread with code 10021002. In that case the given listener and onReceive are called
     * directly, which skips the global listeners and handleReceive's lock. protoResultListener
     * must therefore be non-null on that path.
     */
    protected void sendHttpsJsonRequestWithoutCommonParams(final int cmd, final Map<String, String> params,
                                                           ProtoResultListener protoResultListener) {
        final String fileName = HttpsConstants.CMD_FILE_MAP.get(cmd);
        if(TextUtils.isEmpty(fileName)){
            protoResultListener.onComplete(cmd, params, null, false, 10021002,null, null);
            onReceive(cmd, null, null, false, 10021002,null);
            return;
        }
        ThreadManager.getInstance().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The wrapper is built on the proto thread. The same fileName is used for the
                // wrapper and for the post, and no extra Bundle is sent.
                ProxyCheckRequestListener listener = new ProxyCheckRequestListener(
                        new ProtoRequestListener(cmd, params, protoResultListener), ServerConstants.getPort(), fileName, params, false);

                HttpsEngine.getInstance().postHttpsJsonRequestAsync(fileName, params, null, listener);
            }
        });
    }


    public static void callProtoResultListeners(int cmd, Map<String, String> params, Bundle extra, boolean isSuccess, int errCode,
                                                JSONObject data, JSONObject result) {
        // A listener that throws is logged and skipped, so the remaining listeners still run. The
        // loop sees the set as it stood when iteration began.
        for (ProtoResultListener listener : sProtoRequestListeners) {
            try {
                listener.onComplete(cmd, params, extra, isSuccess, errCode, data, result);
            } catch (Exception e) {
                LLog.e(TAG, "call onComplete error: " + listener, e);
            }
        }
    }

    /**
     * Meant for responses obtained outside ProtoRequestListener. cmd is reported as 0, and a fresh
     * empty Bundle is passed as extra. A null response notifies nobody.
     */
    public static void callProtoResultListeners(Map<String, String> params, JsonResponse response) {
        
        if (response == null) {
            return;
        }
        callProtoResultListeners(0, params, new Bundle(), response.isSuccess(), response.getErrCode(), response.getData(), response.getResult());
    }

    /**
     * Same as the overload above, but also passes an empty params map. Listeners therefore never
     * receive null params or a null extra from these overloads.
     */
    public static void callProtoResultListeners(JsonResponse response) {
        if (response == null) {
            return;
        }
        callProtoResultListeners(0, new HashMap<String, String>(), new Bundle(), response.isSuccess(), response.getErrCode(), response.getData(), response.getResult());
    }
    
    /**
     * 快捷的通过key-value的形式构造请求参数的函数吧。
     * 
     * @param params 请求参数
     * @param key 新参数key
     * @param value 新参数值
     */
    protected void putInfoToMap(Map<String, String> params, String key, String value) {
        // A null map, an empty key or an empty value leaves the map unchanged, so a missing value
        // never overwrites an existing entry.
        if (params != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
