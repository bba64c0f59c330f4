// Stand-in for com.wandroid.traceroute.TraceRouteCallback of the wandroid traceroute library
// (com.wandroid:traceroute), which no registry here serves. Only the members the project calls.
package com.wandroid.traceroute;

public interface TraceRouteCallback {
    void onSuccess(TraceRouteResult result);

    /** One line of output per hop, as it is probed. */
    void onUpdate(String text);

    void onFailed(int code, String reason);
}
