// Stand-in for the Aliyun SLS network-diagnosis module (com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis): only the members the SDK calls.
package com.aliyun.sls.android.network_diagnosis;

/**
 * Probe types, requests and results of the network diagnosis.
 */
public interface INetworkDiagnosis {

    enum Type {
        PING("ping"),
        TCPPING("tcpping"),
        MTR("mtr"),
        DNS("dns"),
        HTTP("http"),
        TAG("tag");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    class TcpPingRequest {
        public String domain;
        public int port;
        public int maxTimes = 10;
        public int timeout = 2000;
        public String payload;
    }

    class MtrRequest {
        public enum Protocol {
            ALL, ICMP, UDP
        }

        public String domain;
        public int maxTTL = 30;
        public int maxPaths = 1;
        public int maxTimes = 10;
        public int timeout = 2000;
        public Protocol protocol = Protocol.ALL;
    }

    /**
     * A result: its type, the JSON text, and an error text ("" when none).
     */
    class Response {
        public final Type type;
        public final String content;
        public final String error;

        public Response(Type type, String content, String error) {
            this.type = type;
            this.content = content;
            this.error = error;
        }
    }

    interface Callback {
        void onComplete(Type type, String result);
    }

    interface Callback2 {
        void onComplete(Response response);
    }
}
