/*
 * Traces the route to a host and reports the collected text to an IResponse. check ignores an
 * empty host and turns any exception into onError(-1). tracerouteWithNative starts the TraceRoute
 * singleton, appends each update text to a buffer, and on success reports the whole buffer, or
 * reports the library's code and reason on failure. The timeOut argument is not used on that path.
 * A second routine uses TraceRouteUtil instead, with a latch that bounds the wait.
 */
package com.seltavo.diagnose.qos;

import android.text.TextUtils;
import android.util.Log;

import com.seltavo.base.prots.IResponse;
import com.seltavo.diagnose.utils.LLHTask;
import com.seltavo.diagnose.utils.LOutput;
import com.seltavo.diagnose.utils.TraceRouteUtil;
import com.wandroid.traceroute.TraceRoute;
import com.wandroid.traceroute.TraceRouteCallback;
import com.wandroid.traceroute.TraceRouteResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LLCQosTraceRoute {
    private final static String TAG = LLCQosTraceRoute.class.getSimpleName();


    public static void check(String host, int timeOut, final IResponse response) {
        try {
            // A null or empty host returns without any callback to the responder.
            if (TextUtils.isEmpty(host))
                return;
            tracerouteWithNative(host, timeOut, response);
        } catch (Exception e) {
            response.onError(-1, e.toString());
        }
    }

    private static void tracerouteWithNative(final String host, int timeOut, final IResponse commResponder) {

        try {
            // Collects every onUpdate text; onSuccess reports this buffer rather than the result
            // object.
            final StringBuffer traceRouteBufferResult = new StringBuffer();

            TraceRoute traceRoute = TraceRoute.INSTANCE;
            traceRoute.trace(host, true);
            traceRoute.setCallback(new TraceRouteCallback() {
                @Override
                public void onSuccess(TraceRouteResult traceRouteResult) {
                    commResponder.onSuccess(traceRouteBufferResult.toString());
                }

                @Override
                public void onUpdate(String text) {
                    traceRouteBufferResult.append(text);
                }

                @Override
                public void onFailed(final int i, String reason) {
                    // The library's code is passed both as the error code and inside the message
                    // text.
                    commResponder.onError(i, "Error: " + i + " reason :" + reason);
                    Log.d(TAG, "reason :" + reason);
                }
            });

        } catch (Exception e) {
            commResponder.onError(-1, "Error: " + e.toString());
        }

    }

    //ping
    private static void traceRoutePing(final String ip, int timeout, final IResponse commResponder) {
        // Starts TraceRouteUtil and waits at most timeout seconds on the latch. If complete
        // arrives first, its full content goes to onSuccess. Otherwise the partial output gathered
        // so far is reported as success and the task is stopped; with a timeout of 10, for
        // example, the wait is 10 seconds.
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            List<String> lists = new ArrayList<String>();

            final StringBuilder stringBuilder = new StringBuilder();
            // A one-element array lets the anonymous callback clear the flag; only complete sets
            // it to false.
            final boolean[] isTimeOut = new boolean[1];
            isTimeOut[0] = true;
            LLHTask task = TraceRouteUtil.start(ip, new LOutput() {
                @Override
                public void write(final String s) {
                    System.out.println("test> " + s);
                    stringBuilder.append(s);
                }
            }, new TraceRouteUtil.Callback() {
                @Override
                public void complete(TraceRouteUtil.Result result) {
                    System.out.println(result.content());
                    commResponder.onSuccess(result.content());
                    isTimeOut[0] = false;
                    latch.countDown();
                }
            });
            latch.await(timeout, TimeUnit.SECONDS);
            if (isTimeOut[0]) {
                commResponder.onSuccess(stringBuilder.toString());
                task.stop();
                Log.d("test", "time out " + stringBuilder.toString());
            }
        } catch (InterruptedException e) {
            // On interruption the exception is only printed, and the responder gets no callback.
            e.printStackTrace();
        }
    }


}
