/*
 * Keeps remote callbacks in one shared map under generated string keys, so a caller can hand out a
 * key and later deliver a result by it. registerRemoteCallback stores a callback and returns its
 * key. callbackRemote invokes the callback for a key and then drops it, while popRemoteCallback
 * removes it without invoking it. Writers take mCallbackLock, so key generation and insertion
 * happen as one step. The lookup in callbackRemote reads the concurrent map directly.
 */
package com.galnotra.sdk.base.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 远程回调管理器
 *
 */

public class RemoteCallbackManager {

    private static final String TAG = "LilithShareCallbackManager";

    /**
     * Serializes key generation with insertion and removal, so two concurrent registrations cannot
     * compute the same serial.
     */
    private final Lock mCallbackLock = new ReentrantLock();

    private final Map<String, SDKRemoteCallback> mCallbackMap = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization handles concurrent first calls.
     */
    private static class SingletonHolder {
        private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();
    }

    public static RemoteCallbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册回调
     * @param callback - 远程回调
     * @return - 回调标识（时间戳_序号），callback 为空时返回 null
     */
    public String registerRemoteCallback(SDKRemoteCallback callback) {
        String callbackKey = null;
        mCallbackLock.lock();
        // A null callback gets no key; the lock is released here because the try/finally below has
        // not yet been entered.
        if (callback == null) {
            mCallbackLock.unlock();
            return null;
        }
        try {
            long timeMillis = System.currentTimeMillis();
            int nextSerial = 0;
            Set<String> keySet = mCallbackMap.keySet();
            // Finds the highest serial already used in the current millisecond. Example: keys
            // 1000_1 and 1000_3 exist and the time is 1000, so nextSerial ends at 3 and the new
            // key is 1000_4. Keys from other milliseconds are ignored, so the first key in a new
            // millisecond gets _1.
            for (String k : keySet) {
                Pair<Long, Integer> pair = parseRemoteCallbackKey(k);
                if (pair != null && pair.first == timeMillis) {
                    if (nextSerial < pair.second) {
                        nextSerial = pair.second;
                    }
                }
            }

            nextSerial++;
            callbackKey = timeMillis + "_" + nextSerial;
            mCallbackMap.put(callbackKey, callback);

        } finally {
            mCallbackLock.unlock();
        }

        return callbackKey;
    }

    /**
     * 从回调列表弹出对应的那个回调
     * @param callbackKey - 回调方标识
     * @return - 对应的回调，不存在时返回 null
     */
    public SDKRemoteCallback popRemoteCallback(String callbackKey) {
        mCallbackLock.lock();
        try {
            return mCallbackMap.remove(callbackKey);
        } finally {
            mCallbackLock.unlock();
        }
    }

    /**
     * 用于远端服务的回调
     * @param callbackKey - 回调方标识
     * @param success - 是否成功
     * @param error - 错误码
     * @param result - 回调内容
     */
    public void callbackRemote(String callbackKey, boolean success, int error, Bundle result){
        SDKRemoteCallback callback = mCallbackMap.get(callbackKey);
        if (callback == null) {
            return;
        }

        // A throwing callback is only logged, and the finally block still removes the entry, so a
        // key is delivered at most once through this method.
        try{
            callback.onResult(success, error, result);
        } catch (Exception e){
            LLog.w(TAG, "callbackRemote:", e);
        } finally {
            mCallbackLock.lock();
            try {
                mCallbackMap.remove(callbackKey);
            } finally {
                mCallbackLock.unlock();
            }
        }
    }

    /**
     * Returns null for an empty key, a key without an underscore, or non-numeric parts; any parts
     * after the second are ignored.
     */
    private Pair<Long, Integer> parseRemoteCallbackKey(String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Pair<Long, Integer> result = null;
        String[] sep = key.split("_");
        if (sep == null || sep.length < 2) {
            return null;
        }
        try {
            long timeMs = Long.parseLong(sep[0]);
            int serialNum = Integer.parseInt(sep[1]);
            result = new Pair<>(timeMs, serialNum);
        } catch (NumberFormatException e) {
            LLog.w(TAG, "parseRemoteCallbackKey:", e);
            return null;
        }

        return result;
    }
}
