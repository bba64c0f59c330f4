// Stand-in for com.wandroid.traceroute.TraceRoute of the wandroid traceroute library
// (com.wandroid:traceroute), which no registry here serves and which runs a native executable.
// Only the members the project calls. This one needs no root and no native code: for TTL 1, 2, ...
// it asks InetAddress.isReachable(null, ttl, timeout) (ICMP echo where allowed, else a TCP probe)
// whether the target answers within that many hops, writing "N  *" for hops that do not reach it
// and "N  <ip>  <rtt> ms" for the hop that does. It cannot name the routers in between.
package com.wandroid.traceroute;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TraceRoute {
    public static final TraceRoute INSTANCE = new TraceRoute();

    private static final int MAX_HOPS = 30;
    private static final int HOP_TIMEOUT_MS = 1000;
    private static final int ERROR_TRACE_FAILED = 1;

    private interface Event {
        void deliver(TraceRouteCallback callback);
    }

    /** Serves one trace: it is released when that trace has succeeded or failed. */
    private TraceRouteCallback callback;
    /** Events of a trace that got no callback yet; setCallback hands them over. */
    private final List<Event> pending = new ArrayList<>();
    private boolean pendingFinished;

    private TraceRoute() {
    }

    public synchronized void setCallback(TraceRouteCallback callback) {
        this.callback = callback;
        for (Event event : pending) {
            event.deliver(callback);
        }
        pending.clear();
        if (pendingFinished) {
            this.callback = null;
            pendingFinished = false;
        }
    }

    /**
     * Traces host, on a new thread when async, else on the calling thread. An interrupt of the
     * tracing thread ends it after the current hop.
     */
    public void trace(final String host, boolean async) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                traceNow(host);
            }
        };
        if (async) {
            new Thread(run, "TraceRoute " + host).start();
        } else {
            run.run();
        }
    }

    private void traceNow(String host) {
        final StringBuilder all = new StringBuilder();
        try {
            InetAddress target = InetAddress.getByName(host);
            for (int ttl = 1; ttl <= MAX_HOPS && !Thread.currentThread().isInterrupted(); ttl++) {
                long start = System.nanoTime();
                boolean reached = target.isReachable(null, ttl, HOP_TIMEOUT_MS);
                final String line = reached
                        ? String.format(Locale.US, "%d  %s  %.3f ms\n", ttl, target.getHostAddress(),
                        (System.nanoTime() - start) / 1e6)
                        : ttl + "  *\n";
                all.append(line);
                emit(new Event() {
                    @Override
                    public void deliver(TraceRouteCallback callback) {
                        callback.onUpdate(line);
                    }
                }, false);
                if (reached) {
                    break;
                }
            }
            emit(new Event() {
                @Override
                public void deliver(TraceRouteCallback callback) {
                    callback.onSuccess(new TraceRouteResult(all.toString()));
                }
            }, true);
        } catch (final IOException e) {
            emit(new Event() {
                @Override
                public void deliver(TraceRouteCallback callback) {
                    callback.onFailed(ERROR_TRACE_FAILED, e.toString());
                }
            }, true);
        }
    }

    private synchronized void emit(Event event, boolean finished) {
        if (callback == null) {
            pending.add(event);
            pendingFinished = finished;
            return;
        }
        event.deliver(callback);
        if (finished) {
            callback = null;
        }
    }
}
