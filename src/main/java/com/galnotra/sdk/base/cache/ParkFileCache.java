/*
 * Stores string values as one private file per key and reads them back as text. saveObjectForKey
 * recreates the file under mFilePath and then writes through the context's private file output
 * named by the key. Reads, removals and contains look under mFilePath, so they find that data when
 * mFilePath is the context's files directory, as ParkSvrI18nRepo passes.
 */
package com.galnotra.sdk.base.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ParkFileCache implements ParkICache {

    private Context mContext;

    private String mFilePath;

    public ParkFileCache(Context context, String filePath) {
        mContext = context;
        mFilePath = filePath;
    }

    @Override
    public <T> boolean saveObjectForKey(String key, T t) {
        // t must be a String; any other type throws ClassCastException at the write, and the
        // IOException handler does not catch it.
        File myFile = new File(mFilePath, key);
        try {
            if (!myFile.exists()) {
                myFile.createNewFile();
            } else {
                myFile.delete();
                myFile.createNewFile();
            }
            // MODE_PRIVATE truncates, so this write replaces earlier contents; any IOException
            // returns false.
            FileOutputStream fOut = mContext.openFileOutput(key, Context.MODE_PRIVATE);
            fOut.write(((String) t).getBytes());
            fOut.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T> T getObjectForKey(String key, T defaultValue) {
        File file = new File(mFilePath);
        File target = new File(file, key);

        // Lines are joined without separators, so "a\nb" reads back as "ab"; reading stops at end
        // of file or at the first empty line.
        StringBuffer content = new StringBuffer();
        try {
            if (target.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(target));
                try {
                    String line = null;

                    // read data until the first empty line
                    while (!TextUtils.isEmpty((line = br.readLine()))) {
                        content.append(line);
                    }
                } finally {
                    br.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty content, from a missing file, an empty first line or a read failure, yields
        // defaultValue; otherwise the text is cast unchecked to T.
        return TextUtils.isEmpty(content.toString()) ? defaultValue : (T) content.toString();
    }

    @Override
    public boolean removeObjectForKey(String key) {
        File file = new File(mFilePath, key);
        if (file.exists()) {
            // Returns false both when the file is missing and when deletion fails.
            return file.delete();
        }
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean contains(String key) {
        return new File(mFilePath, key).exists();
    }
}
