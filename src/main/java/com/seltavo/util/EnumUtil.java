/*
 * Turns the constants of an enum, found by fully qualified class name, into a list of maps keyed
 * "code" and "message". Each map is filled by calling the constant's public no-argument getCode
 * and getMessage. The two listing methods do the same work, one iterating Object[] and the other
 * Enum[]. Class-loading and reflection failures reach the caller as checked exceptions.
 */
package com.seltavo.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumUtil {

    /**
     * getEnumConstants returns constants in declaration order, so the list follows it. For
     * example, a constant with code 1 and message "ok" becomes {code=1, message=ok}.
     */
    public static List<Map<String,Object>> getAllEnumByClassName(String className) throws Exception{
        Class<?> clazz = Class.forName(className);
        Object[] enumConstants = clazz.getEnumConstants();
        // getMethod finds only public methods, inherited ones included; if one is missing,
        // NoSuchMethodException is thrown before any map is built.
        Method getCode = clazz.getMethod("getCode");
        Method getMessage = clazz.getMethod("getMessage");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : enumConstants) {
            Map<String, Object> map = new HashMap<>();
            map.put("code",getCode.invoke(o));
            map.put("message",getMessage.invoke(o));
            list.add(map);
        }
        return list;
    }

    public static List<Map<String,Object>> getAllEnum(String className) throws Exception{
        Class<?> clazz = Class.forName(className);
        List<Map<String,Object>> list = new ArrayList<>();
        Enum[] enumContants = (Enum[]) clazz.getEnumConstants();
        Method getCode  = clazz.getMethod("getCode");
        Method getMessage = clazz.getMethod("getMessage");
        for (Enum temp : enumContants){
            Map<String,Object> map = new HashMap<>();
            map.put("code",getCode.invoke(temp));
            map.put("message",getMessage.invoke(temp));
            list.add(map);
        }
        return list;
    }

    /**
     * Always returns false and takes no input.
     */
    public static boolean isa() {
        return false;
    }

}
