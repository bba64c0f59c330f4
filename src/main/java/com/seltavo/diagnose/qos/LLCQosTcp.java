package com.seltavo.diagnose.qos;

import com.seltavo.base.prots.IResponse;
import com.seltavo.diagnose.prots.LLCDiagnoseConstants;
import com.seltavo.diagnose.utils.TcpUtil;
import com.seltavo.util.Base64Util;

import java.nio.charset.StandardCharsets;

public class LLCQosTcp {

    /**
     * Local error codes: the connect failed, or the exchange got no reply.
     */
    private static final int CONNECT_FAILED = 710;
    private static final int NO_REPLY = 720;

    private static final String CONNECTED = "success";

    /**
     * Runs synchronously: connects within timeout, sends the content once and reads until the
     * peer closes. onConnect and onExchange are each called exactly once; when the connect
     * fails, the exchange fails with the same message.
     */
    public static void check(String host, int port, String sendType, String content, int timeout,
                             IResponse onConnect, IResponse onExchange) {
        TcpUtil tcpUtil = new TcpUtil();
        try {
            try {
                tcpUtil.connect(host, port, timeout);
            } catch (RuntimeException e) {
                onConnect.onError(CONNECT_FAILED, e.getMessage());
                onExchange.onError(CONNECT_FAILED, e.getMessage());
                return;
            }
            onConnect.onSuccess(CONNECTED);
            String reply = tcpUtil.sendrecv(payload(sendType, content));
            if (reply != null) {
                onExchange.onSuccess(reply);
            } else {
                onExchange.onError(NO_REPLY, "no reply from " + host + ":" + port);
            }
        } finally {
            tcpUtil.close();
        }
    }

    /**
     * send_type "binary" carries the content as URL-safe base64; any other type sends it as
     * UTF-8 text.
     */
    static byte[] payload(String sendType, String content) {
        if (LLCDiagnoseConstants.BIN.equals(sendType)) {
            return Base64Util.decodeToBytes(content);
        }
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
