/*
 * Gets a performance score for this device's SoC and GPU and delivers it as a type-47 broadcast
 * inside the app. getMobileScore checks SharedPreferences to see whether the last real request is
 * older than the interval, 1440 minutes by default. If it is, the handler makes a request;
 * otherwise the cached JSON is replayed through the same observer path. The observer parses the
 * result into MobileScoreInfo, saves the JSON and a timestamp only after a fresh request, and
 * broadcasts it. The isNeedRequest field, set in getMobileScore and read while parsing, links the
 * two steps.
 */
package com.galnotra.sdk.gamekit.mobilescore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileScoreManager {

    private final static String TAG = "MobileScoreManager";
    /**
     * Device strings are queried once and reused, and queried again only while they are still
     * empty.
     */
    private String localGPUInfo = "";
    private String localSocModel = "";
    /**
     * The interval in minutes. It is static and is changed by setDelayRequestTime, and it is
     * reloaded from preferences, with a default of 1440, each time isNeedRequestAgain finds a
     * cached response.
     */
    private static int DELAY_SEND_TIME = 1440;//分钟
    private SharedPreferences sharedPreferences;
    /**
     * Tells parsJsonObject whether the response came from the network, and so whether it should be
     * saved.
     */
    private boolean isNeedRequest = false;

    private static class SingletonHolder {
        private static final MobileScoreManager INSTANCE = new MobileScoreManager();
    }

    private MobileScoreManager() {
        Observables.getInternal().addObserver(mobileScoreObserver, 0);
    }

    public static MobileScoreManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MobileScoreObserver mobileScoreObserver = new MobileScoreObserver() {
        @Override
        protected void onSuccess(JSONObject jsonObject) {
            // A null or empty response, such as a replay with nothing cached, produces no
            // broadcast at all, unlike a failure.
            if (jsonObject != null && jsonObject.length() > 0) {
                MobileScoreInfo mobileScoreInfo = parsJsonObject(jsonObject);
                sendBroadcast(mobileScoreInfo);
            }
        }

        @Override
        protected void onFailed(Map<String, String> map, int code) {
            // sendBroadcast always puts success=true, so receivers can tell a failure only from
            // the empty MobileScoreInfo.
            sendBroadcast(new MobileScoreInfo());
        }
    };

    public void getMobileScore() {
        if (TextUtils.isEmpty(localGPUInfo)) {
            localGPUInfo = AppUtils.getGPUInfo();
        }
        if (TextUtils.isEmpty(localSocModel)) {
            localSocModel = AppUtils.getSocInfo();
        }
        Map<String, String> params = new HashMap<>();
        params.put("soc_model", localSocModel);
        params.put("gpu_model", localGPUInfo);
        // Must be set before the request, because the observer reads it when the response is
        // parsed.
        isNeedRequest = isNeedRequestAgain();
        // The cached object is read even when a request will be made; in that case the handler
        // ignores it.
        HandlerFactory.get(MobileScoreHandler.class).sendMobileScoreRequest(params, null, isNeedRequest, getCachedJsonObject());
    }

    /**
     * 设置间隔时长，单位分钟
     *
     * @param time 间隔时长（分钟）
     */
    public void setDelayRequestTime(int time) {
        DELAY_SEND_TIME = time;
        // Persisted because isNeedRequestAgain reloads the interval from preferences and would
        // otherwise fall back to 1440. Without a context, only the in-memory value changes.
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt("mobile_score_delay_time", time).apply();
        }
    }

    private void sendBroadcast(MobileScoreInfo mobileScoreInfo) {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        String action = Constants.BroadcastConstants.getRequiredAction(context);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putSerializable("mobile_score", mobileScoreInfo);
        intent.putExtras(extras);
        intent.putExtra("success", true);
        // Type 47 and the "mobile_score" extra are what receivers of the required action use to
        // read this result.
        intent.putExtra("type", 47);
        context.sendBroadcast(intent);
    }

    /**
     * Typed fields come only from the first list entry. Every entry, the first included, is also
     * copied as a string map. The JSON is logged at error level.
     */
    private MobileScoreInfo parsJsonObject(JSONObject jsonObject) {
        MobileScoreInfo mobileScoreInfo = new MobileScoreInfo();
        if (jsonObject != null) {
            LLog.e(TAG, jsonObject.toString());
            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0) {
                dealMobileScoreData(mobileScoreInfo, list);
                for (int i = 0; i < list.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject item = list.optJSONObject(i);
                    Iterator<String> iterator = item.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns numbers and booleans into their text form, so the map
                        // holds strings only.
                        map.put(key, item.optString(key));
                    }
                    mobileScoreInfo.addMobileScoreMap(map);
                }
            }
            // Only a fresh response is saved. Replaying the cache does not update the timestamp,
            // so the interval is counted from the last real request.
            if (isNeedRequest) {
                //保存请求时间和数据
                SharedPreferences sharedPreferences = getSharedPreferences();
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("mobile_score_json_object_str"
                            , jsonObject.toString()).apply();
                    sharedPreferences.edit().putLong("mobile_score_request_time"
                            , System.currentTimeMillis()).apply();
                }
            }
        }
        return mobileScoreInfo;
    }

    //解析JSONArray
    private void dealMobileScoreData(MobileScoreInfo mobileScoreInfo, JSONArray mList) {
        try {
            JSONObject item = null;
            if (mList != null && mList.length() > 0) {
                item = mList.optJSONObject(0);
                if (item != null) {
                    if (item.has("match_result")) {
                        mobileScoreInfo.setMatchResult(item.getString("match_result"));
                    }
                    if (item.has("android_opengl_ver")) {
                        mobileScoreInfo.setAndroidOpenglVer(item.getString("android_opengl_ver"));
                    }
                    if (item.has("android_vulkan_ver")) {
                        mobileScoreInfo.setAndroidVulkanVer(item.getString("android_vulkan_ver"));
                    }
                    if (item.has("apple_graph_api_ver")) {
                        mobileScoreInfo.setAppleGraphApiVer(item.getString("apple_graph_api_ver"));
                    }
                    if (item.has("cpu_Ins")) {
                        mobileScoreInfo.setCpuIns(item.getString("cpu_Ins"));
                    }
                    if (item.has("cpu_core")) {
                        // optInt and optDouble give 0 for values that are not numeric instead of
                        // throwing.
                        mobileScoreInfo.setCpuCore(item.optInt("cpu_core"));
                    }
                    if (item.has("cpu_core_arch")) {
                        mobileScoreInfo.setCpuCoreArch(item.getString("cpu_core_arch"));
                    }
                    if (item.has("cpu_freq_ghz")) {
                        mobileScoreInfo.setCpuFreqGhz(item.optDouble("cpu_freq_ghz", 0));
                    }
                    if (item.has("cpu_model")) {
                        mobileScoreInfo.setCpuModel(item.getString("cpu_model"));
                    }
                    if (item.has("device_model")) {
                        mobileScoreInfo.setDeviceModel(item.getString("device_model"));
                    }
                    if (item.has("gpu_freq_mhz")) {
                        mobileScoreInfo.setGpuFreqMhz(item.optInt("gpu_freq_mhz"));
                    }
                    if (item.has("gpu_gflops")) {
                        mobileScoreInfo.setGpuFflops(item.optDouble("gpu_gflops", 0));
                    }
                    if (item.has("gpu_manu")) {
                        mobileScoreInfo.setGpuManu(item.getString("gpu_manu"));
                    }
                    if (item.has("gpu_model")) {
                        mobileScoreInfo.setGpuModel(item.getString("gpu_model"));
                    }
                    if (item.has("mb_geekbench")) {
                        mobileScoreInfo.setMbGeekbench(item.optDouble("mb_geekbench", 0));
                    }
                    if (item.has("mem_arch")) {
                        mobileScoreInfo.setMemArch(item.getString("mem_arch"));
                    }
                    if (item.has("mem_band_gbs")) {
                        mobileScoreInfo.setMemBandGbs(item.getString("mem_band_gbs"));
                    }
                    if (item.has("soc_manu")) {
                        mobileScoreInfo.setSocManu(item.getString("soc_manu"));
                    }
                    if (item.has("soc_model")) {
                        mobileScoreInfo.setSocModel(item.getString("soc_model"));
                    }
                    if (item.has("soc_series")) {
                        mobileScoreInfo.setSocSeries(item.getString("soc_series"));
                    }
                    if (item.has("storage_type")) {
                        mobileScoreInfo.setStorageType(item.getString("storage_type"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when preferences are unavailable, the key is missing or empty, or the stored
     * text is not valid JSON.
     */
    private JSONObject getCachedJsonObject() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String jsonObjectStr = sharedPreferences.getString("mobile_score_json_object_str", "");
            if (!TextUtils.isEmpty(jsonObjectStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonObjectStr);
                    return jsonObject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //是否需要重新请求
    private boolean isNeedRequestAgain() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            if (!sharedPreferences.contains("mobile_score_json_object_str")) {
                return true;
            } else {
                DELAY_SEND_TIME = sharedPreferences.getInt("mobile_score_delay_time", 1440);
                if (sharedPreferences.contains("mobile_score_request_time")) {
                    long requestTime = sharedPreferences.getLong("mobile_score_request_time", 0);
                    // Formatting both times to whole seconds and parsing them back drops the
                    // milliseconds. For example, 10:00:00.900 then 10:30:00.100 gives a diff of
                    // 1,800,000 ms, which is 30 minutes.
                    SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = originalDateFormat.format(new Date(requestTime));
                    String nowDate = originalDateFormat.format(new Date(System.currentTimeMillis()));
                    Date lastTimeDate = null;
                    Date nowTimeDate = null;
                    try {
                        nowTimeDate = originalDateFormat.parse(nowDate);
                        lastTimeDate = originalDateFormat.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long diff = nowTimeDate.getTime() - lastTimeDate.getTime();
                    long days = 0;
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    // A diff of 0 or less, meaning the same second or a clock set back, resets the
                    // timestamp and requests again.
                    if (diff > 0) {
                        days = diff / (1000 * 60 * 60 * 24);

                        hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);

                        minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))
                                / (1000 * 60);

                        seconds = diff / 1000;
                        // compare the total elapsed minutes with the configured interval
                        if (diff / (1000 * 60) >= DELAY_SEND_TIME) {
                            // For example, with the default of 1440, a diff of 86,400,000 ms is
                            // 1440 minutes and leads to a new request; 23 h 59 m is 1439 minutes
                            // and replays the cache.
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        sharedPreferences.edit().putLong("mobile_score_request_time"
                                , System.currentTimeMillis()).apply();
                        return true;
                    }
                } else {
                    sharedPreferences.edit().putLong("mobile_score_request_time"
                            , System.currentTimeMillis()).apply();
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * The result is cached lazily. It stays null until SDKConfig has a context, and it is retried
     * on each call until then.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            Context context = SDKConfig.INSTANCE.getContext();
            if (context != null) {
                sharedPreferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_ODD_DEVICE_RECORD, Context.MODE_PRIVATE);
            }
        }
        return sharedPreferences;
    }
}
