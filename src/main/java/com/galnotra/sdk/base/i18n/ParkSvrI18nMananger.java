/*
 * Maps server message codes to localized text for the current language, loading that text on a
 * background thread each time the language changes. Each load merges built-in defaults from an
 * assets file, then fetches the language's JSON from the CDN. On a 200 response with a body and a
 * last-modified header, the body is parsed into the server map and cached to disk; otherwise the
 * disk copy replaces the server map. Lookups prefer the server map, then the defaults, then return
 * the code itself, and lookup, merge and the disk swap all lock the same instance monitor.
 */
package com.galnotra.sdk.base.i18n;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 提供服务端多语言管理：这里主要将服务器返回的错误码转换为具体的多语言文案。
 */
public class ParkSvrI18nMananger {

    private static ParkSvrI18nMananger mInstance;
    private ParkSvrI18nRepo mRepo;
    private ParkSvrI18nConfig mConfig;
    public final long LOCAL_CACHE_TIMESTAMP_DEFAULT = 0L;
    /**
     * The repo's String keys are put into this map through the raw-typed mapPutAll, and those are
     * the keys that String lookups in getMessageForMsg match.
     */
    private HashMap<Integer, String> curLangDefaultConfig = new HashMap<>();
    private HashMap<String, String> curLangSvrConfig = new HashMap<>();
    /**
     * Set as soon as a switch is requested, before its load finishes, and read by the loader
     * thread when it runs.
     */
    private String curLang;

    private ParkSvrI18nMananger(ParkSvrI18nConfig config, AppMode appMode) {
        if (null == config) {
            mConfig = new ParkSvrI18nSDKConfig(appMode);
        } else {
            mConfig = config;
        }
        mRepo = new ParkSvrI18nRepo();
    }

    /**
     * Only the first call's config and appMode take effect; later calls return the existing
     * instance and ignore both arguments. A null config selects ParkSvrI18nSDKConfig for the given
     * mode.
     */
    public static ParkSvrI18nMananger getInstance(ParkSvrI18nConfig config, AppMode appMode) {
        if (null == mInstance) {
            synchronized (ParkSvrI18nMananger.class) {
                if (null == mInstance) {
                    mInstance = new ParkSvrI18nMananger(config, appMode);
                }
            }
        }
        return mInstance;
    }

    public synchronized String getMessageForMsg(String msgCode) {
        if (curLangSvrConfig.containsKey(msgCode)) {
            return curLangSvrConfig.get(msgCode);
        } else if (curLangDefaultConfig.containsKey(msgCode)) {         // 兜底取默认的多语言文本
            return curLangDefaultConfig.get(msgCode);
        } else {
            // For example, "1001" with no entry in either map returns "1001".
            return String.valueOf(msgCode);
        }
    }

    public void switchLanguage(Context context, Locale locale, boolean isForeign) {
        if (context != null && locale != null) {
            String curLang = localeToStr(locale);
            // A repeated request for the same language string starts no new load, even if the
            // previous load failed.
            if (curLang.equals(this.curLang)) {
                return;
            }
            this.curLang = curLang;
            // Each change starts a new thread, so loads can overlap. Each thread reads curLang
            // when it runs, not when it was started.
            new Thread(new InternalInit(context, isForeign)).start();
        }
    }

    private class InternalInit implements Runnable {
        private Context context;
        private boolean isForeign;

        public InternalInit(Context context, boolean isForeign) {
            this.context = context;
            this.isForeign = isForeign;
        }

        @Override
        public void run() {
            // Merges into the existing map, so keys missing from the new language keep values from
            // earlier loads.
            mapPutAll(curLangDefaultConfig, mRepo.loadDefaultConfig(context, curLang, mConfig.getAssetsConfigName()));

            SharedPreferencesParkUtil sp = SharedPreferencesParkUtil.getInstance(context);
            String timestamp = sp.getString(curLang, "");
            // For a CDN path P and the language zh_CN, this requests P + "/zh_CN.json".
            String url = mConfig.getCdnPath(isForeign) + "/" + curLang + ".json";
            // 获取远端配置文件，并更新到内存和缓存当中。
            GetCdnResp getCdnResp = get(url, timestamp);
            // This branch is entered for a 200 with a body and a last-modified header; otherwise
            // it falls to the disk cache.
            if (!TextUtils.isEmpty(getCdnResp.responseBody) && getCdnResp.code == 200 && !TextUtils.isEmpty(getCdnResp.cdnLmt)) {
                String stamp = getCdnResp.cdnLmt;
                sp.getString(curLang, stamp);

                // 客户端本地缓存，主要缓存语言配置文件文本
                mapPutAll(curLangSvrConfig, mRepo.parserLangFileConfig(getCdnResp.responseBody));
                // Caches the raw body under the language; the disk branch reads it back after a
                // later failed fetch.
                mRepo.cacheConfigToDisk(context, curLang, getCdnResp.responseBody);
            } else {
                // 否则读取本地缓存的配置文件
                HashMap<String, String> diskConfig = mRepo.readConfigFromDisk(context, curLang);
                synchronized (ParkSvrI18nMananger.this) {
                    curLangSvrConfig = diskConfig;
                }
            }
        }
    }

    /**
     * CDN请求处理
     *
     * @param url       下载的完整路径
     * @param timestamp 当前缓存的timestamp，没有则为空串
     */
    private GetCdnResp get(String url, String timestamp) {
        // On IOException the response keeps code 0 and a null body and header, which the caller
        // treats as a failed fetch.
        GetCdnResp response = new GetCdnResp();
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            response.code = conn.getResponseCode();
            // 用于更新本地的缓存配置文件
            response.cdnLmt = conn.getHeaderField("last-modified");
            if (HttpURLConnection.HTTP_OK == response.code) {
                // 得到响应流
                InputStream inputStream = conn.getInputStream();
                // 将响应流转换成字符串
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                StringBuffer result = new StringBuffer();
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                response.responseBody = result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != conn) {
                    conn.disconnect();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    class GetCdnResp {
        public int code;
        public String responseBody;
        public String cdnLmt;
    }

    public enum AppMode {
        DEBUG, RELEASE;
    }

    private String localeToStr(Locale locale) {
        String language = locale.getLanguage();
        // zh with no country gives "zh_CN", zh-TW gives "zh_TW", pt gives "pt_BR" and pt-PT gives
        // "pt_PT". Other languages drop the country, so en-US gives "en".
        if (language.equals("zh")) {
            if (TextUtils.isEmpty(locale.getCountry())) {
                language += "_CN";
            } else {
                language += "_" + locale.getCountry();
            }
        }
        if (language.equals("pt")) {
            if (TextUtils.isEmpty(locale.getCountry())) {
                language += "_BR";
            } else {
                language += "_" + locale.getCountry();
            }
        }
        return language;
    }

    /**
     * A null or empty source leaves the target untouched, so a failed parse keeps earlier entries.
     * It locks the same monitor as getMessageForMsg.
     */
    private synchronized void mapPutAll(Map a, Map b) {
        if (b == null || b.size() == 0) {
            return;
        }
        a.putAll(b);
    }
}
