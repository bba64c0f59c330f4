package com.seltavo.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through android.os.SystemProperties.get.
 */
public class SystemProperties {

    /**
     * @return the value, or null when the property is unset or cannot be read
     */
    public static String read(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, name);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
