package com.seltavo.diagnose.qos;

import com.seltavo.base.prots.IFailure;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LLCQosDns {

    /**
     * Local error code passed to IFailure when the host does not resolve.
     */
    private static final int UNKNOWN_HOST = 700;

    /**
     * Resolves host on the calling thread. Returns every address found, or null after calling
     * failure.
     */
    public static List<String> query(String host, IFailure failure) {
        try {
            List<String> ipList = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ipList.add(address.getHostAddress());
            }
            return ipList;
        } catch (UnknownHostException e) {
            failure.onError(UNKNOWN_HOST, e.toString());
            return null;
        }
    }
}
