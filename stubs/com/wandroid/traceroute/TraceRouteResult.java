// Stand-in for com.wandroid.traceroute.TraceRouteResult of the wandroid traceroute library
// (com.wandroid:traceroute), which no registry here serves. Only the members the project calls.
package com.wandroid.traceroute;

/** The finished trace: all hop lines. */
public class TraceRouteResult {
    private final String message;

    public TraceRouteResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
