/*
 * Provides the base for the game's platform SDK bridge: getInstance creates one object of
 * com.solravik.igame.SDKInterface by reflection and keeps it in sInstance, and callers then invoke
 * its instance methods. Most methods here are empty or return a constant, and a subclass can
 * override them. The ones with real work are getDeviceInfo, which gathers package, notch and
 * device data on a worker thread and hands a JSON string to native code, and the static helpers
 * that open a browser and check the manufacturer. The class extends Observer, so it is also an SDK
 * observer type.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.solravik.igame.JavaInterface;
import com.solravik.igame.NotchScreenHandler;
import com.solravik.igame.platform.Platform;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ISDKInterface extends Observer {
    private static String TAG = "[igame]";
    protected static ISDKInterface sInstance = null;

    public static ISDKInterface getInstance() {
        if (sInstance == null) {
            try {
                // The subclass is found by name at run time; on failure the error is logged,
                // sInstance stays null, null is returned, and later calls try again.
                Class<?> instanceClass = Class.forName("com.solravik.igame.SDKInterface");
                Constructor constructor = instanceClass.getConstructor();
                sInstance = (ISDKInterface)constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "[error] no com.solravik.igame.SDKInterface found!");
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * 打开系统浏览器
     */
    protected static void openSystemBrowser(String strUrl) {
        // The activity held by Platform is the context that starts the view intent.
        Activity mActivity = Platform.getInstance().getActivity();
        try {
            // String.valueOf turns a null argument into the text "null" rather than throwing, and
            // a URL that no installed app can open raises ActivityNotFoundException, which is
            // swallowed so the call simply does nothing.
            Uri uri = Uri.parse(String.valueOf(strUrl));
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch(android.content.ActivityNotFoundException e) {
        }
    }


    protected static boolean isMIUI() {
        // Compares the build manufacturer with a fixed name, ignoring case, so any capitalisation
        // matches; every other manufacturer gives false.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    protected void initJPush(Context applicationContext) {}

    public void refreshUnHandledPurchase() {}
    public void initApp(Application app) {}
    public void login(Activity activity) {}

    public void logout() {}

    public void pay(final Activity activity, final String pid, final String orderId) {}

    public void showLogin(Activity activity) {}

    public void exit(Activity activity) {}

    public void link(Activity activity) {}

    public void onConsumeGoods(String[] productId, String[] orderId) {}

    /**
     * Only logs by default; the bundle is not read.
     */
    public void shareToWeibo(Bundle bundle) {
        Log.d(TAG, "share to weibo");
    }

    public void switchOrLink(Activity activity) {}
    
    public void onFrontCreate() {}

    public void setSDKOrientation(int screenOrientation) {}

    public void onApplicationTerminate() {}

    public void querySku(String[] skus) {}

    public void setLilithSDKInfo(Bundle extraBundle) {}

    public void queryThirdPartUserInfo() {}

    /**
     * The default is an empty string, not null, so callers can use the result without a null
     * check.
     */
    public String queryCurrentUserInfo() { return ""; }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        // Runs on a new thread so the caller returns at once; the result reaches native code only
        // through the callback at the end, never as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject infoJson = new JSONObject();
                String pkgName = Platform.mPackageName;
                String channelName = Platform.mChannelName;
                String regionName = Platform.mRegionDir;
                boolean isNotchScreen = NotchScreenHandler.isNotchScreen;
                boolean isNotchScreenShowing = NotchScreenHandler.isSystemNotchAreaShowing;
                boolean isNotchSettingsOn_HW = NotchScreenHandler.isNotchSettingsOn_HW;
                // Reads index 0 as width and index 1 as height, so notchSize must hold at least
                // two entries before this runs.
                int width = NotchScreenHandler.notchSize[0];
                int height = NotchScreenHandler.notchSize[1];
                String notchSize_Alather = NotchScreenHandler.notchInfoStr;
                int bottomGestureBoundsOnAndroidH = NotchScreenHandler.androidBottomGestureBounds;

                // The notch size is passed to Platform only when the screen has a notch and the
                // system is showing it; otherwise only the flags and sizes go into the JSON.
                if(isNotchScreen && isNotchScreenShowing){
                    Platform.getInstance().initLilithChatNotch(width, height);
                }

                // A JSONException here stops the remaining puts of this block, but the device
                // fields below are still tried.
                try {
                    infoJson.put("package_name", pkgName);
                    infoJson.put("channel_name", channelName);
                    infoJson.put("region_name", regionName);
                    infoJson.put("is_notch_screen", isNotchScreen);
                    infoJson.put("is_notch_screen_showing", isNotchScreenShowing);
                    infoJson.put("isNotchSettingsOn_HW", isNotchSettingsOn_HW);
                    infoJson.put("notch_size_width", width);
                    infoJson.put("notch_size_height", height);
                    infoJson.put("notch_info_str", notchSize_Alather);
                    infoJson.put("androidBottomGestureBounds", bottomGestureBoundsOnAndroidH);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The outer catch covers failures from the device helpers; because the puts come
                // after all six queries, one failing query drops all six device fields while the
                // fields from the first block are kept.
                try {
                    long totalMemorySize = com.solravik.igame.tools.HDeviceUtils.getTotalMemorySize();
                    String androidId = com.solravik.igame.tools.HDeviceUtils.getAndroidId();
                    String cpuModel = com.solravik.igame.tools.HDeviceUtils.getCPUModel();
                    String deviceModel = com.solravik.igame.tools.HDeviceUtils.getDeviceModel();
                    String osVersion = com.solravik.igame.tools.HDeviceUtils.getOSVersion();
                    String channelID =com.solravik.igame.tools.HDeviceUtils.getChannelID();

                    try {
                        infoJson.put("android_id", androidId);
                        infoJson.put("total_memory_size", totalMemorySize);
                        infoJson.put("cpu_model", cpuModel);
                        infoJson.put("device_model", deviceModel);
                        infoJson.put("os_version", osVersion);
                        infoJson.put("channel_id", channelID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Message id 7 is sent in every case, even as an empty object "{}" if every put
                // failed.
                JavaInterface.nativeMsgCallback(7, infoJson.toString());
            }
        }).start();
    }

    public String getAppId() {
        return "";
    }

    public void checkEmulator(Context context) {}

    public void ExportApplicationInfo(Context context) {}

    public void GetSLSCommonParams() {}

    public void GetSLSTagParams(Context context) {}

    public void SendClientLog(String eventName, HashMap<String, String> extraMap) {}

    public void getOaid(Context context) {}

    public void startProtocolViewV2Confirm(Activity activity) {}

    public boolean getSdkDebugSwitch() {
        return false;
    }

    public void setAchievementSteps(String achievementId, int numSteps) {

    }

    public void reportGameInfo(Activity activity, String info){}

    public void reportOnCreate(Activity activity) {}

    /**
     * The reporting defaults return true, as report and reportWithRevenue also do, so a subclass
     * that does not override them reports success.
     */
    public boolean reportJsonToLilithImmediate(String eventName, String dataJson) {
        return true;
    }

    public boolean isRunningCloud() {
        return false;
    }
         
    public void forumShow(String forumUrl, String walletUrl, boolean isCloseVisible) {};
    
    public void forumHide(){}

    public void forumLogin(String appid, String sign, String token, String name, long userId, String nackName, String avatar, boolean isNewUser){}

    public void  forumSetCallback(){}  
    
    public void setLocale(String locale){}
    public void getCashierConfig(){}
    public void showCustomerServicePage(String url){}
    public void setUpCustomerService(String serviceName, String serviceLoginId){}

    public void enableAliLogReport(boolean isEnable) {
        
    }
    public void setCustomerServiceDebug(boolean isDebug){}
    public void switchTolanguage(String change_language){}
    public void shareMedia(String media, String text){}
    
    public void startWeChatMiniProgram(String mini_username, String path, String type, String extra){}
    
    public void getLabParams(String region_name, String app_id, String game_type){}
    
    /**
     * The default score is -1 when a subclass does not override it.
     */
    public int getDeviceScore(){
        return -1;
    };

    public void  getDeviceSocInfo(){};

    public void getMobileScoreByDefineCachedTime(int cached_time){};

    public boolean reportWithRevenue(String category, String action, String checkoutChannel, String paymentId, double amount, final String... params){
        return true;
    }
    public void getStoreCountryCode(){}

    public void beginAppUpdate(String filePath) {}

    public void cancelAppUpdate() {}

    public void downloadApp(String url, boolean isForce, boolean isTry, final String dialogTitle, final String dialogContent) {}

    /**
     * Default false when not overridden.
     */
    public boolean is32bitDevice() {
        return false;
    }

    public boolean report(String category, String action, final String... params){ return true; };

    public void privacyAgreeCallback(){}
    
    public void loadCustomData(){}
    public void saveCustomData(Map<String, String> data){}
    public boolean isWhiteUser(){ return false; }

    public void loadAchievements() {}
    public void showAchievements() {}

    public void showSDKWebview(String url) {}

    public void uploadFile(String filePath, long accountId) {}

    /**
     * Default true when a subclass does not override it.
     */
    public boolean isOfficialPackage() {
        return true;
    }
}
