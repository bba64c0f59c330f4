package com.galnotra.sdk.base.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters for calls that go to a host of their own (captcha and such): the caller's
 * values plus the common parameters of every SDK request.
 */
public class RequestParamsUtil {

    /**
     * A null map gives only the common parameters. Entries with a null value are left out, since a
     * form body cannot carry them.
     */
    public static Map<String, String> buildRequestParams(Map<String, String> params) {
        Map<String, String> wrapped = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(params);
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : wrapped.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
