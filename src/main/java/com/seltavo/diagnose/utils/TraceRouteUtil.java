/*
 * Wraps the TraceRoute singleton so that one trace runs on a new named thread. The returned
 * LLHTask stops the output by interrupting that thread.
 */
package com.seltavo.diagnose.utils;

import com.wandroid.traceroute.TraceRoute;
import com.wandroid.traceroute.TraceRouteCallback;
import com.wandroid.traceroute.TraceRouteResult;

/**
 * Runs a wandroid trace route on its own thread, writing each hop line to the output and the
 * whole text to the callback. After stop nothing more is written or completed.
 */
public class TraceRouteUtil {

    public interface Callback {
        void complete(Result result);
    }

    /**
     * Holds either the library's final message or an "Error: code reason :text" line.
     */
    public static class Result {
        private final String content;

        Result(String content) {
            this.content = content;
        }

        public String content() {
            return content;
        }
    }

    /**
     * Returns at once, while the trace continues on the new thread.
     */
    public static LLHTask start(final String host, final LOutput output, final Callback callback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback is set on the shared singleton, so it belongs to whichever trace
                // most recently started.
                TraceRoute.INSTANCE.setCallback(new TraceRouteCallback() {
                    @Override
                    public void onSuccess(TraceRouteResult traceRouteResult) {
                        // Each callback tests the interrupt flag of the thread it is invoked on.
                        // stop sets that flag on the worker thread started below.
                        if (!Thread.currentThread().isInterrupted()) {
                            callback.complete(new Result(traceRouteResult.getMessage()));
                        }
                    }

                    @Override
                    public void onUpdate(String text) {
                        if (!Thread.currentThread().isInterrupted()) {
                            output.write(text);
                        }
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        if (!Thread.currentThread().isInterrupted()) {
                            // For example, code 3 with reason "timeout" completes with "Error: 3
                            // reason :timeout".
                            callback.complete(new Result("Error: " + code + " reason :" + reason));
                        }
                    }
                });
                TraceRoute.INSTANCE.trace(host, false);
            }
        }, "TraceRouteUtil");
        thread.start();
        return new LLHTask() {
            @Override
            public void stop() {
                // Only sets the interrupt flag. It does not wait for the thread or end the trace.
                thread.interrupt();
            }
        };
    }
}
