/*
 * Reads or writes a named field by reflection, looking first in the object's own class and then in
 * each superclass. The first class that declares the name wins, so a subclass field hides a field
 * of the same name further up. Every failure becomes null or false.
 */
package com.galnotra.sdk.common.util;

import java.lang.reflect.Field;

/**
 * 反射读写字段（含父类声明的私有字段）；失败时读返回 null、写返回 false
 */
public final class Reflection {

    private Reflection() {
    }

    private static Field findField(Class<?> clazz, String name) {
        // The walk ends after Object, whose getSuperclass returns null.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // setAccessible lets get and set reach private fields. If it throws, the exception
                // passes out of findField to the caller's catch.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object getFieldValue(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        try {
            Field field = findField(obj.getClass(), name);
            // A primitive field comes back boxed; an int field returns an Integer.
            return field == null ? null : field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean setFieldValue(Object obj, String name, Object value) {
        if (obj == null) {
            return false;
        }
        try {
            Field field = findField(obj.getClass(), name);
            if (field == null) {
                return false;
            }
            // A value of the wrong type, or null for a primitive field, throws
            // IllegalArgumentException and ends in false.
            field.set(obj, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
