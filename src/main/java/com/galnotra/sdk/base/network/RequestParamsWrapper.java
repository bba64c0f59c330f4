package com.galnotra.sdk.base.network;

import java.util.Map;

/**
 * Adds the parameters every SDK server request carries (device, app, user and session fields).
 */
public interface RequestParamsWrapper {

    /**
     * The common parameters alone, with their typed values (app_id and game_id are numbers).
     */
    Map<String, Object> getCommonParams();

    /**
     * The given parameters plus the common ones, all as strings. A null map gives only the common
     * parameters.
     */
    Map<String, String> wrapRequestParams(Map<String, String> params);
}
