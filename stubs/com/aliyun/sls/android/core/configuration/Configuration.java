// Stand-in for the Aliyun SLS Android SDK (options given to SLSAndroid.preInit/initialize): only the members the SDK calls.
package com.aliyun.sls.android.core.configuration;

/**
 * Features to switch on and the user info, set in the block given to SLSAndroid.
 */
public class Configuration {
    public Boolean enableNetworkDiagnosis;
    public Boolean enableBlockDetection;
    public Boolean enableCrashReporter;
    public Boolean debuggable = false;
    public UserInfo userInfo;
}
