/*
 * Loads the i18n message tables used by ParkSvrI18nMananger. Built-in defaults come from an assets
 * JSON object whose per-language arrays hold objects with "key" and "value" fields. The CDN and
 * disk copies are a bare array of such objects, parsed by parserLangFileConfig. Disk copies live
 * in the app's files directory through ParkFileCache, one file per language, named from the prefix
 * and the language.
 */
package com.galnotra.sdk.base.i18n;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.cache.ParkFileCache;
import com.galnotra.sdk.base.cache.ParkICache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkSvrI18nRepo {

    public static final String CONFIG_CODE_NAME = "key";
    public static final String CONFIG_MSG_NAME = "value";
    //缓存本地配置文件文件前缀
    private final String CACHE_CONFIG_NAME_PREFIX = "park_svr_i18n_";

    //持久化到本地存储的管理类
    ParkICache mParkCahce;

    /**
     * Also creates mParkCahce, which cacheConfigToDisk depends on. cacheConfigToDisk creates it
     * itself when no read has run yet.
     */
    public HashMap<String, String> readConfigFromDisk(Context context, String lang) {
        // Starts empty, so a missing or empty cache file gives an empty map.
        HashMap<String, String> configMap = new HashMap<>();
        //路径：/data/data/<app>/files/<fileName>;
        File filesDir = context.getFilesDir();
        //持久化到本地的实现
        mParkCahce = new ParkFileCache(context, filesDir.getAbsolutePath());
        //配置文件名称
        String configFileName = CACHE_CONFIG_NAME_PREFIX + lang;
        //取出本地的配置文件
        String configJson = mParkCahce.getObjectForKey(configFileName, "");
        //本地已经有了配置文件，则解析它
        if (!TextUtils.isEmpty(configJson)) {
            // A cached file that is not valid JSON also gives an empty map, because
            // parserLangFileConfig returns empty on a parse error.
            HashMap<String, String> configKVMap = parserLangFileConfig(configJson);
            configMap.putAll(configKVMap);
        }
        return configMap;
    }

    /**
     * For lang "en" this writes the file "park_svr_i18n_en" in the files directory, replacing any
     * earlier copy.
     */
    public void cacheConfigToDisk(Context context, String lang, String jsonFileTxt) {
        //配置文件名称
        String configFileName = CACHE_CONFIG_NAME_PREFIX + lang;
        if (mParkCahce == null) {
            mParkCahce = new ParkFileCache(context, context.getFilesDir().getAbsolutePath());
        }
        //缓存文件
        mParkCahce.saveObjectForKey(configFileName, jsonFileTxt);
    }

    public HashMap<String, String> loadDefaultConfig(Context context, String lang, String assetsConfigName) {
        //读取assets下的文件
        String configJsonStrInAssets = readStringFromAssets(context, assetsConfigName);
        HashMap<String, String> configMap = new HashMap<>();
        try {
            //解析assets下配置文件中当前语言的k/v
            JSONObject jsonObject = new JSONObject(configJsonStrInAssets);
            // A language missing from the assets file gives an empty map; duplicate keys keep the
            // last value.
            JSONArray langArr = jsonObject.optJSONArray(lang);
            if (null != langArr) {
                for (int i = 0; i < langArr.length(); i++) {
                    JSONObject codeObj = langArr.optJSONObject(i);
                    String key = codeObj.optString(CONFIG_CODE_NAME);
                    String msg = codeObj.optString(CONFIG_MSG_NAME);
                    configMap.put(key, msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configMap;
    }

    public final String readStringFromAssets(Context context, String assetsConfigName) {
        // Returns null for a null context or name, and also when opening or reading the asset
        // fails.
        if (context == null || assetsConfigName == null) {
            return null;
        }
        BufferedReader reader = null;
        String result = null;
        try {
            // No charset is given, so the platform default is used, which on Android is UTF-8.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetsConfigName)));
            char[] buffer = new char[8094];
            int amount;
            StringBuilder builder = new StringBuilder();
            // Reads in chunks until read returns -1 at end of file.
            while ((amount = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, amount);
            }
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public HashMap<String, String> parserLangFileConfig(String configTxt) {
        HashMap<String, String> langConfigArr = new HashMap<>();
        try {
            // A top-level parse failure returns an empty map. Entries lacking "key" or "value" get
            // an empty string for that field through optString.
            JSONArray configKVArr = new JSONArray(configTxt);
            for (int i = 0; i < configKVArr.length(); i++) {
                JSONObject langObj = configKVArr.optJSONObject(i);
                String key = langObj.optString(CONFIG_CODE_NAME);
                String msg = langObj.optString(CONFIG_MSG_NAME);
                langConfigArr.put(key, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return langConfigArr;
    }

}
