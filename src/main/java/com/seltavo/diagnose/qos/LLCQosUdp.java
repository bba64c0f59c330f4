package com.seltavo.diagnose.qos;

import com.seltavo.base.prots.IResponse;
import com.seltavo.diagnose.utils.UdpUtil;

public class LLCQosUdp {

    /**
     * Local error code when no datagram came back within the timeout.
     */
    private static final int NO_REPLY = 730;

    /**
     * Runs synchronously: sends one datagram (encoded as in LLCQosTcp) and waits timeout
     * milliseconds for one reply.
     */
    public static void check(String host, int port, String sendType, String content, int timeout,
                             IResponse responder) {
        String reply = new UdpUtil().sendrecv(host, port, timeout, LLCQosTcp.payload(sendType, content));
        if (reply != null) {
            responder.onSuccess(reply);
        } else {
            responder.onError(NO_REPLY, "no reply from " + host + ":" + port + " within " + timeout + " ms");
        }
    }
}
