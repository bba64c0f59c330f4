package com.galnotra.sdk.base.adapi;

import android.net.Uri;

import java.util.Map;

/**
 * The ad kit seen from the SDK: its version, the launch Uri it resolved, and named actions
 * ("activity_create", "activity_resume", "track_event" ...) with their parameters.
 */
public interface AdParkBridgeService {
    String getAdVersion();

    Uri getLaunchUri();

    void dispatch(String action, Map<String, Object> params);
}
