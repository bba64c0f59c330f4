/*
 * Persists one Serializable object per key as a file under the app's private files directory, and
 * reads it back with Java serialization. Saving null deletes the file, so a later read of that key
 * returns null. I/O and class errors in either direction are logged and turned into no-ops or
 * null.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 以 Java 序列化把对象存到 filesDir 下的文件（文件名即 key）
 */
public final class ObjectSaveUtil {

    private static final String TAG = "ObjectSaveUtil";

    private ObjectSaveUtil() {
    }

    /**
     * 保存对象；obj 为 null 时删除已存的文件
     */
    public static void saveObject(Context context, String key, Serializable obj) {
        if (context == null || key == null) {
            return;
        }
        // The key is used as the file name under filesDir. A key containing a slash points into a
        // subdirectory, which must already exist, otherwise the open fails and is only logged.
        File file = new File(context.getFilesDir(), key);
        if (obj == null) {
            // The result of delete is not checked, so deleting a key that was never saved simply
            // does nothing.
            file.delete();
            return;
        }
        // FileOutputStream truncates any earlier object stored under the same key before the new
        // one is written.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (Exception e) {
            LLog.w(TAG, "saveObject " + key, e);
        }
    }

    /**
     * 读取对象；没有或读取失败时返回 null
     */
    public static Object readObject(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller casts the returned Object to the saved type. If the class has changed in
            // a way serialization rejects, readObject throws InvalidClassException and the method
            // returns null.
            return in.readObject();
        } catch (Exception e) {
            LLog.w(TAG, "readObject " + key, e);
            return null;
        }
    }
}
