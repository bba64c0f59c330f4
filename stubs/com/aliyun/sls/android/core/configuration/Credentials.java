// Stand-in for the Aliyun SLS Android SDK (com.aliyun.sls.android.core.configuration.Credentials): only the members the SDK calls.
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access to SLS: endpoint, project and keys. The network-diagnosis feature has its own set; its
 * empty fields fall back to the top-level ones.
 */
public class Credentials {
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public static class NetworkDiagnosisCredentials {
        public String endpoint;
        public String project;
        public String logstore;
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        /** Key the results are signed with. */
        public String secretKey;
        /** Business fields added to every result. */
        public final Map<String, String> extension = new LinkedHashMap<>();
    }
}
