/*
 * Maps an environment string to a type: null or empty gives NOT_DETERMINED, "prod" in any letter
 * case gives PROD, and any other non-empty value gives DEV.
 */
package com.galnotra.sdk.common.constant;

import android.text.TextUtils;

import java.io.Serializable;

public enum ParkwayEnvType implements Serializable {
    NOT_DETERMINED(-1),
    DEV(0),
    PROD(1),
    ;

    public static final String PROD_ENV = "prod";

    public final int type;

    ParkwayEnvType(int type) {
        this.type = type;
    }

    public static ParkwayEnvType fromParkwayEnv(String env) {
        if (env == null || TextUtils.isEmpty(env)) {
            return NOT_DETERMINED;
        }
        if (isProd(env)) {
            return PROD;
        }
        return DEV;
    }

    public static boolean isProd(String env) {
        return PROD_ENV.equalsIgnoreCase(env);
    }
}
