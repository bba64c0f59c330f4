/*
 * Polls the server for the current user's remaining points and, when the value changes, stores it
 * on the user and broadcasts it. pullInfoTask starts at most one poll at a time, guarded by
 * mIsRequesting under mFlagLock. A background task waits one second, then queryVoucher requests
 * the points, waits ten seconds between attempts and calls itself again with a higher count. A
 * poll ends when the points change, when the count passes MAX_REQUEST_COUNT, or on interruption,
 * and VoucherQueryQuitException signals each of these ends. Calling pullInfoTask during a poll
 * resets the count to zero, which lengthens the running poll rather than starting another.
 */
package com.galnotra.sdk.base.pullinfo;

import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮询查询当前用户的剩余点数，点数变化时发送广播
 */

public class PullGameVoucher {

    /**
     * 查询点数的接口
     */
    private static final String FILE_REQUEST_QUERY_DB = "/v2/api/sdk/pay/query_lilith_points";

    /**
     * The check is a strict greater-than, so counts 0 through 10 all send a request. With no
     * reset, that allows up to 11 requests, about 110 seconds of waiting after the first second.
     */
    private static final int MAX_REQUEST_COUNT = 10;

    /**
     * These are volatile because the calling thread writes them under mFlagLock while the poll
     * thread writes them under the instance monitor.
     */
    private volatile int mRequestCount = 0;
    private volatile boolean mIsRequesting = false;
    /**
     * A lock separate from the instance monitor, which queryVoucher holds during its synchronous
     * HTTP request, so pullInfoTask does not block on the network.
     */
    private final Object mFlagLock = new Object();

    private final static String TAG = "PullGameVoucher";

    /**
     * The holder class creates the instance lazily on first use of getInstance, and class
     * initialisation makes that creation thread safe.
     */
    private static class SingletonHolder{
        private final static PullGameVoucher INSTANCE = new PullGameVoucher();
    }

    public static PullGameVoucher getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private PullGameVoucher(){

    }

    public void pullInfoTask(){
        synchronized (mFlagLock) {
        mRequestCount = 0;
        // Only the first call starts a task; later calls during a poll only reset the count.
        if (!mIsRequesting) {
            mIsRequesting = true;
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // wait must hold this object's monitor; it pauses for up to one second and
                    // releases the monitor meanwhile.
                    synchronized (PullGameVoucher.this) {
                        try {
                            PullGameVoucher.this.wait(1000);
                        } catch (InterruptedException e) {
                            // An interrupted start clears the flag and count, so a later
                            // pullInfoTask can begin a new poll.
                            synchronized (mFlagLock) {
                                mRequestCount = 0;
                                mIsRequesting = false;
                            }
                            e.printStackTrace();
                            return;
                        }
                    }

                    // The quit exception is how a poll normally ends. Every exit path clears the
                    // flag so that a later pullInfoTask can start a new poll.
                    try {
                        queryVoucher();
                    } catch (VoucherQueryQuitException e) {
                        e.printStackTrace();
                    } finally {
                        synchronized (mFlagLock) {
                            mRequestCount = 0;
                            mIsRequesting = false;
                        }
                    }
                }
            }) ;
        }
        }
    }

    /**
     * Each retry is a nested call on the same thread, and the reentrant monitor lets the nested
     * call enter again.
     */
    private synchronized void queryVoucher() throws VoucherQueryQuitException {
        if (mRequestCount > MAX_REQUEST_COUNT) {
            throw new VoucherQueryQuitException();

        }

        LLog.d(TAG, "querying voucher, count = " + mRequestCount);
        User user = UserManager.getInstance().getCurrentUser();
        // The cached points are read before the request, so the comparison is against the value
        // from before this attempt.
        int oldRestPoint = user.userInfo.getRestPoint();

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_uid", "" + user.getAppUid());
        params.put("app_token", user.getAppToken());
        HttpsEngine.Response response = SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestSync(FILE_REQUEST_QUERY_DB, params);

        if (response != null && response.isSuccess()) {
            JsonResponse backData = JsonResponse.parseData(FILE_REQUEST_QUERY_DB, response.getResponseMsg());
            // Listeners receive every successful response, whatever its result field holds.
            BaseProtoHandler.callProtoResultListeners(params, backData);

            if (backData != null && backData.getData() != null) {
                String restPoint = backData.getData().optString("rest_points");
                String result = backData.getData().optString("result");
                LLog.d(TAG, "voucher received, count = " + mRequestCount + ", point = " + restPoint);
                // Any result other than "success" falls through to the retry wait.
                if ("success".equals(result)) {
                    int newRestPoint = 0;
                    try {
                        // Points that fail to parse become 0. For example, with 50 cached and an
                        // empty rest_points, 0 differs from 50, so 0 is stored and broadcast.
                        newRestPoint = Integer.parseInt(restPoint);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (newRestPoint != oldRestPoint) {
                        user.userInfo.setRestPoint(newRestPoint);

                        // 发送Point信息刷新广播
                        sendResumePurchaseSucceedBroadcast(newRestPoint);

                        // A change ends the poll; the exception unwinds every nested call up to
                        // the task.
                        throw new VoucherQueryQuitException();
                    }
                }
            }
        }

        try {
            // Releases the monitor for the ten-second pause between attempts.
            PullGameVoucher.this.wait(10000);
        } catch (InterruptedException e) {
            // An interruption during the pause ends the poll, wrapping the cause.
            throw new VoucherQueryQuitException(e);
        }
        mRequestCount ++;
        queryVoucher();
    }

    /**
     * The broadcast is limited to the app's own package, with type 11 and the new points in the
     * "price" extra.
     */
    void sendResumePurchaseSucceedBroadcast(int newRestPoint) {
        Intent intent = new Intent(
                Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.setPackage(SDKRuntime.getInstance().getApplicationContext().getPackageName());
        intent.putExtra("type", 11);
        intent.putExtra("price", newRestPoint);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }

    /**
     * A checked exception that the poll uses to unwind its nested calls when it ends.
     */
    private static class VoucherQueryQuitException extends Exception {
        private VoucherQueryQuitException() {}
        private VoucherQueryQuitException(Throwable throwable) {
            super(throwable);
        }
    }
}
