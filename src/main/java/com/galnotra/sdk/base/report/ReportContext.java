package com.galnotra.sdk.base.report;

import android.net.Uri;

import java.util.Map;

/**
 * What the report channels share: the launch (deep link) Uri and which channels the config has
 * switched off.
 */
public interface ReportContext {

    /**
     * A channel's deferred or direct deep link result; source 0 AppsFlyer, 1 Adjust. error is
     * null or empty on success.
     */
    void setLaunchDeepLink(int source, Uri uri, Map<String, ?> params, String error);

    boolean isReporterClosed(String reportType);

    Uri getLaunchUri();

    void setLaunchUri(Uri uri);
}
