/*
 * Parses a raw resource holding a JSON array of dialing codes into a list of entries read by
 * index. load reads the whole stream into bytes, decodes them as UTF-8 and adds one entry for each
 * array element in order. Any failure gives null.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 电话区号列表，读自 raw 资源（JSON 数组，每项 code、country、name）
 */
public class PhoneCodeList {

    private static final String TAG = "PhoneCodeList";

    private final List<PhoneCodeEntry> entries = new ArrayList<>();

    /**
     * 读取失败时为 null
     */
    public static PhoneCodeList load(Context context, int rawRes) {
        // try-with-resources closes the stream on success and on failure.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and that ends the loop.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            PhoneCodeList list = new PhoneCodeList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PhoneCodeEntry entry = new PhoneCodeEntry();
                // getInt and getString throw on a missing key, so one bad item fails the whole
                // load and is not skipped.
                entry.code = item.getInt("code");
                entry.country = item.getString("country");
                entry.name = item.getString("name");
                list.entries.add(entry);
            }
            return list;
        } catch (Exception e) {
            LLog.e(TAG, "load fail " + e.getMessage());
            return null;
        }
    }

    public int size() {
        return entries.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside the range 0 to size()-1.
     */
    public PhoneCodeEntry get(int index) {
        return entries.get(index);
    }

    public static class PhoneCodeEntry {
        public int code;
        public String country;
        public String name;
    }
}
