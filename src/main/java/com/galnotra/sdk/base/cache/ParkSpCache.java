/*
 * Stores and reads Boolean, String, Integer, Long and Float values in a named SharedPreferences
 * file. It picks the typed getter or setter from the runtime type of the value or default. The
 * preferences object is fetched lazily on the first call of any method and then reused. setApply
 * chooses between asynchronous apply and synchronous commit for all writes; with apply, the write
 * methods report false because no result is available.
 */
package com.galnotra.sdk.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class ParkSpCache implements ParkICache {

    private SharedPreferences sp;

    private Context mContext;

    private String mSpName;

    /**
     * False by default, so writes commit synchronously and return the commit result until
     * setApply(true) is called.
     */
    private boolean isApply = false;

    public ParkSpCache(Context context, String spName) {
        mContext = context;
        mSpName = spName;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }

    @Override
    public <T> boolean saveObjectForKey(String key, T t) {
        if (null == sp) {
            sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }
        // Each value matches at most one of the type checks below; any other type, or null, leaves
        // edit null, writes nothing and returns false.
        SharedPreferences.Editor edit = null;
        if (t instanceof Boolean) {
            edit = sp.edit().putBoolean(key, (Boolean) t);
        }

        if (t instanceof String) {
            edit = sp.edit().putString(key, (String) t);
        }

        if (t instanceof Integer) {
            edit = sp.edit().putInt(key, (Integer) t);
        }

        if (t instanceof Long) {
            edit = sp.edit().putLong(key, (Long) t);
        }

        if (t instanceof Float) {
            edit = sp.edit().putFloat(key, (Float) t);
        }

        if (null != edit) {
            if (isApply) {
                edit.apply();
            } else {
                return edit.commit();
            }
        }
        return false;
    }

    @Override
    public <T> T getObjectForKey(String key, T defaultValue) {
        if (null == sp) {
            sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }
        // Stays a plain new Object when defaultValue is null or of an unsupported type, and that
        // object is what gets returned. For a Long default of 5L and no stored key, the Long
        // branch returns 5L.
        T tempT = (T) new Object();
        if (defaultValue instanceof Boolean) {
            tempT = (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        }
        if (defaultValue instanceof String) {
            tempT = (T) sp.getString(key, (String) defaultValue);
        }
        if (defaultValue instanceof Float) {
            tempT = (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        }
        if (defaultValue instanceof Long) {
            tempT = (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        }
        if (defaultValue instanceof Integer) {
            tempT = (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        }
        return tempT;
    }

    @Override
    public boolean removeObjectForKey(String key) {
        if (null == sp) {
            sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }
        // With apply the removal still happens, but the method returns false.
        SharedPreferences.Editor edit = sp.edit().remove(key);
        if (isApply) {
            edit.apply();
        } else {
            return edit.commit();
        }
        return false;
    }

    @Override
    public void clear() {
        if (null == sp) {
            sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }
        // Removes every key in this preferences file only.
        SharedPreferences.Editor edit = sp.edit().clear();
        if (isApply) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    @Override
    public boolean contains(String key) {
        if (null == sp) {
            sp = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }
        return sp.contains(key);
    }

}
