/*
 * Base class for a process-wide platform layer that sits between the game's native code and
 * Android, with empty or simple default hooks that the `Platform` subclass can override.
 * `getInstance` builds that subclass once and calls `init`. The host must call `initApp` and then
 * `initActivity` before using methods that read `mApp`, `mActivity`, `mMessageHandler` or
 * `mNetworkUtil`. Static fields hold launch and build settings that every caller shares. Results
 * go back to native code through `nativeMsgCallback` with codes 40 (network change), 41 (diagnosis
 * result) and 59 (layout change).
 */
package com.solravik.igame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.SharePreferenceUtil;
import com.solravik.igame.tools.network.NetworkUtil;
import com.galnotra.sdk.llhdiagnosis.IDiagnosis;
import com.galnotra.sdk.llhdiagnosis.LLHDiagnosisConfiguration;
import com.galnotra.sdk.llhdiagnosis.LLHDiagnosisCredential;
import com.galnotra.sdk.llhdiagnosis.LLHDiagnosisUserInfo;
import com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosis;
import com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosisCallback;
import com.galnotra.sdk.llhdiagnosis.MtrProtocol;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SDKHelper;

public abstract class IPlatform {

    public static final String TAG="[igame]";
    private HashMap<String, String> mIntentData;// 启动数据信息
    public static boolean mMainland = false;
    public static String mRevMode = "False";
    public static Boolean launchPupAuth = false;
    //true: 是平板 false:不是平板
    public static boolean canTablet = false;
    public static String mNotificationJumpStr = ""; // 启动时通知跳转存放的文本信息
    public static String mVersionName = "";
    public static int mVersionCode = -1;
    public static boolean m3partySDKInited = false;
    public static Bundle savedInstanceState = null;
    public static String mPackageName = "";
    public static String mRegionDir = "global"; // MUST lowercase
    public static String mPlatformName = "lilith";
    public static String mChannelName = "googleplay";
    public static String mFormalEnvID = "";
    public static String mForumEnvID = "";
    public static String mFCMToken = "";
    public static String mHTPToken = "";
    public static String mWebAppMode = "PublicRelease";
    public static String mDebugSwitch = "NonDebuggable";
    public static String mDebugPatch = "NoDebugPatch";
    public static String mWlanNetwork = "UNKNOWN";
    /**
     * Filled only by `addExt`, and read by `initNetworkDiagnosis` to add extension entries to the
     * credential; the same applies to the next three fields.
     */
    public String appUID;
    public String region;
    public String uid;
    public String deviceID;

    private static IPlatform mInstance = null;
    public Application mApp;
    public Activity mActivity;
    public static boolean mSdkInited = false;
    public NetworkUtil mNetworkUtil;
    public MessageHandler mMessageHandler;
    private static final String ENCRYPTED_SIGNATURE_BASE64 = "lunBLkC9w+jxztqaKFmz1w9gLV76Ehdk9hYZr/hHSD0=";
    private static final byte SIGNATURE_XOR_KEY = 0x5A;

    private static final byte[] ENCRYPTED_SIGNATURE_BYTES = {
        (byte) 0x96, (byte) 0xE9, (byte) 0xC1, (byte) 0x2E, (byte) 0x40, (byte) 0xBD, (byte) 0xC3, (byte) 0xE8,
        (byte) 0xF1, (byte) 0xCE, (byte) 0xDA, (byte) 0x9A, (byte) 0x28, (byte) 0x59, (byte) 0xB3, (byte) 0xD7,
        (byte) 0x0F, (byte) 0x60, (byte) 0x2D, (byte) 0x5E, (byte) 0xFA, (byte) 0x12, (byte) 0x17, (byte) 0x64,
        (byte) 0xF6, (byte) 0x16, (byte) 0x19, (byte) 0xAF, (byte) 0xF8, (byte) 0x47, (byte) 0x48, (byte) 0x3D
    };

    /**
     * Lazy singleton with double-checked locking, so only the first caller creates the `Platform`
     * subclass and runs `init` on it; later callers get the same object without taking the lock.
     */
    public static IPlatform getInstance(){
        if(mInstance == null){
            synchronized (IPlatform.class){
                if(mInstance == null){
                    Log.d(TAG,"new platform instance");
                    mInstance = new Platform();
                    mInstance.init();
                }
            }
        }
        return mInstance;
    }

    public void init(){
        mIntentData = new HashMap<>();
    }
    public String getAbsolutePath(Activity activity){
        File file = activity.getFilesDir();
        return file.getAbsolutePath();
    }

    /**
     * Returns true when the "is_first_launch" key has never been stored, because true is the
     * default passed to the preference lookup.
     */
    public boolean isFirstLaunch(Application app){
        Context context = app.getApplicationContext();
        return SharePreferenceUtil.getBoolean(context, "is_first_launch", true);
    }

    /**
     * Unlike `isFirstLaunch`, this defaults to false, so the protocol counts as unaccepted until
     * the key is stored as true.
     */
    public boolean isProtocolAccepted(Application app){
        Context context = app.getApplicationContext();
        return SharePreferenceUtil.getBoolean(context, "is_protocol_accepted", false);
    }

    public String getAppversion(){
        return mVersionName + "." + mVersionCode;
    }

    public void showPrivacyFirstLaunch(){}
    public void startProtocolViewV2Confirm(){}

    /**
     * Returns the static flag as the text "true" or "false" rather than a boolean.
     */
    public String canTablet(){
        return canTablet ? "true" : "false";
    }

    /**
     * Tablet mode needs both the static `canTablet` flag and the stored "is_wide_screen"
     * preference, which defaults to false. This form reads `mApp`, so `initApp` must have run
     * first.
     */
    public boolean isTabletMode(){
        boolean istablet = SharePreferenceUtil.getBoolean(mApp.getApplicationContext(), "is_wide_screen", false);
        return canTablet && istablet;
    }
    /**
     * Same test as the version above, but it takes the application as an argument, so it also
     * works before `initApp` has set `mApp`.
     */
    public boolean isTabletMode(Application app) {
        boolean istablet = SharePreferenceUtil.getBoolean(app.getApplicationContext(), "is_wide_screen", false);
        return canTablet && istablet;
    }
    public void initTabletMode(){}
    public void setTabletMode(boolean isWideScreen){}

    /**
     * Each call replaces the message handler and registers the network callback again. The
     * `NetworkUtil` and its listener are built only on the first call and keep the first
     * activity's application context.
     */
    public void initActivity(Activity activity){
        this.mActivity = activity;
        mMessageHandler = new MessageHandler();
        if (mNetworkUtil == null) {
            mNetworkUtil = new NetworkUtil(mActivity.getApplicationContext(), new NetworkUtil.Listener() {
                @Override
                public void onNetworkChanged(String network) {
                    // Each network change is sent two ways: as a boolean to `IGameHelper`, and as
                    // the raw network string to native code with code 40.
                    boolean isnetavailable = NetworkUtil.isNetworkAvailable(network);
                    IGameHelper.notifyNetworkChanged(isnetavailable);
                    IJavaInterface.nativeMsgCallback(40, network);
                }
            });
        }
        mNetworkUtil.registerNetworkCallback();
    }

    public Activity getActivity(){
        return mActivity;
    }

    public Application getApplication(){
        return mApp;
    }

    public void initApp(Application app){
        this.mApp = app;
    }
    public void exit(){}

    /**
     * Ignores its argument and returns `SDKHelper.is32bitDevice()` as it stands.
     */
    public boolean checkCPU(Application app){
        return SDKHelper.is32bitDevice();
    }

    public void init3partySDK(){}

    public void reportOnCreate(Activity activity){
    }

    public String queryCurrentUserInfo() {
        return "";
    }

    /**
     * Any value other than exactly "NonDebuggable" counts as debug mode, including an empty
     * string.
     */
    public boolean isSdkDebugMode() {
        return !mDebugSwitch.equals("NonDebuggable");
    }

    public String getAppId() {
        return "";
    }

    public void showSDKWebview(String extrainfo){}
    public void getOaid(){}

    public void login(){ Log.d(TAG,"call sdk login"); }

    public void pay(String productID, String devPayload) { Log.d(TAG,"call sdk pay"); }

    public void link(){}

    public void setLilithSDKInfo(Bundle bundle){}

    public void loadAchievements(){}

    public void showAchievements(){}
    public void setAchievementSteps(String id, int step){}

    public void loadCustomData(){return;}
    public void saveCustomData(Map<String,String> customData){return;}

    public void setUpCustomerService(String gameID,String zoneID){}

    public void showCustomerServicePage(String extrainfo){}

    public void setCustomerServiceDebug(boolean isdebug){}

    public void getMobileScoreByDefineCachedTime(int cachedTime){

    }

    public void logout(){}

    public void switchOrLink(){}

    public void initLilithChatNotch(int top,int height){
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels= metric.widthPixels;
        int offsetX = (widthPixels - top) / 2;
        Rect info = new Rect(0,height,0,0);
        List<Rect> listRect = new ArrayList<Rect>();
        Rect rect = new Rect(0,0, top, height);
        listRect.add(rect);
    }

    /**
     * Runs on the UI thread. Any exception from `finish` is swallowed, so the process is still
     * killed afterwards.
     */
    public void exitGame(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.finish();
                }catch (Exception e){

                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }
    public void onFrontCreate(){}

    public void getStoreCountryCode() {}

    public void getExportApplicationInfo() {}


    public void getLabParams(String expName,String defVal,String valType) {}

    public void getDeviceSocInfo() {}

    public void getParameters(){}

    public void showLogin(){}
    public void setLocale(String language){}
    public void switchTolanguage(String language){}
    /**
     * Needs `initActivity` to have created `mNetworkUtil`; both this method and
     * `registerNetworkCallback` call straight into it.
     */
    public String getDeviceNetwork(){
        return mNetworkUtil.getDeviceNetwork();
    }
    public void registerNetworkCallback(){
        mNetworkUtil.registerNetworkCallback();
    }
    public void unregisterNetworkCallback(){}

    public void notifySdkInitComplete(){}

    public void querySku(String[] Skus){}

    public void uploadFile(String filePath, long package_diff_size){}

    public void queryThirdPartUserInfo(){}
    public void getCashierConfig() {}
    public void refreshUnHandledPurchase() {}
    public void onConsumeGoods(String[] orderIds,String[] sdkType) {}
    public void enableAliLogReport(boolean isEnable) {}
    public void checkEmulator(){
    }

    public boolean isWhiteUser() {
        return false;
    }

    public void startWeChatMiniProgram(String userName, String path, String miniWxAppId, String version) {
    }

    /**
     * A per-instance field is added as a credential extension only when it is non-null and not
     * blank after trimming. Call `addExt` first for these entries to appear.
     */
    public void initNetworkDiagnosis(String appUID,String region,String uid,String deviceID,String appversioncode){
        LLHDiagnosisCredential llhDiagnosisCredential = new LLHDiagnosisCredential(appUID,region,uid,deviceID,appversioncode);
        if(this.appUID != null && !this.appUID.trim().isEmpty()) llhDiagnosisCredential.addExt("appUID",this.appUID);
        if(this.region != null && !this.region.trim().isEmpty()) llhDiagnosisCredential.addExt("region",this.region);
        if(this.uid != null && !this.uid.trim().isEmpty()) llhDiagnosisCredential.addExt("userId",this.uid);
        if(this.deviceID != null && !this.deviceID.trim().isEmpty()) llhDiagnosisCredential.addExt("deviceID",this.deviceID);

        LLHDiagnosisUserInfo llhDiagnosisUserInfo = new LLHDiagnosisUserInfo("uid","channel");
        llhDiagnosisUserInfo.addExt("key","value");

        new LLHDiagnosisConfiguration(llhDiagnosisUserInfo);
    }

    /**
     * Fields are set in order, and `getString` throws when a key is missing. So, for example, JSON
     * without "uid" leaves `appUID` and `region` updated but `uid` and `deviceID` unchanged. The
     * JSON key "uid" is later added to the credential under "userId".
     */
    public void addExt(String extraInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject(extraInfo);
        appUID = jsonObject.getString("appUID");
        region = jsonObject.getString("region");
        uid = jsonObject.getString("uid");
        deviceID = jsonObject.getString("deviceID");
    }

    /**
     * Reads `mActivity`, so it needs `initActivity` to have run.
     */
    public void networkDiagnosisSetUtdid(String utdid) {
        LLHNetworkDiagnosis.INSTANCE.setUtdid(mActivity.getApplicationContext(), utdid);
    }
    public void networkDiagnosisUpdateExtensions(String extensions) {
        Map<String,String> newExtensions = new HashMap<>();
        newExtensions.put("key1","value1");
        LLHNetworkDiagnosis.INSTANCE.updateExtensions(newExtensions);
    }

    public void networkDiagnosisSetPolicyDomain(String policyDomain) {
        LLHNetworkDiagnosis.INSTANCE.setPolicyDomain(policyDomain);
    }

    public void networkDiagnosisSetMultiplePortsDetect(Boolean enable) {
        LLHNetworkDiagnosis.INSTANCE.setMultiplePortsDetect(enable);
    }

    /**
     * Only "tcpping" is handled here, with `taskId` sent as the request payload; any other type
     * does nothing. A non-numeric port makes `parseInt` throw, and the catch only prints the stack
     * trace, so no callback is sent.
     */
    public void networkDiagnosisCall(String type, String host, String port, String taskId) {
        try {
            switch (type) {
                case "tcpping":
                    IDiagnosis.TCPPingRequest request = new IDiagnosis.TCPPingRequest
                            .Builder()
                            .setDomain(host)
                            .setPort(Integer.parseInt(port))
                            .setPayload(taskId)
                            .build();
                    LLHNetworkDiagnosis.INSTANCE.tcpPing(request, new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            // Both result strings from the diagnosis go back to native code
                            // unchanged with code 41. Every diagnosis callback in this class does
                            // the same.
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles "tcpping" with a numeric port, and "dns", which receives the port as the raw string
     * without parsing. Other types are ignored.
     */
    public void networkDiagnosisCall(String type, String host, String port) {
        try {
            switch (type) {
                case "tcpping":
                    LLHNetworkDiagnosis.INSTANCE.tcpPing(host, Integer.parseInt(port), new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                case "dns":
                    LLHNetworkDiagnosis.INSTANCE.dns(host, port, new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one-argument diagnoses take only a URL or host. "mtr" always uses the ICMP protocol, and
     * unknown types do nothing.
     */
    public void networkDiagnosisCall(String type, String url) {
        try {
            switch (type) {
                case "http":
                    LLHNetworkDiagnosis.INSTANCE.http(url, new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                case "ping":
                    LLHNetworkDiagnosis.INSTANCE.ping(url, new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                case "mtr":
                    LLHNetworkDiagnosis.INSTANCE.mtr(url, MtrProtocol.ICMP, new LLHNetworkDiagnosisCallback() {
                        @Override
                        public void onComplete(String s, String s1) {
                            JavaInterface.nativeMsgCallback(41, s, s1);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPermissionGroup(String permissionGroupName, int requestCode){}

    /**
     * Both `sendMessage` forms post to the handler created in `initActivity`, so calling them
     * earlier fails on a null handler.
     */
    public void sendMessage(int msgCode) {
        mMessageHandler.sendEmptyMessage(msgCode);
    }

    public void sendMessage(int msgCode, Bundle data) {
        // The bundle travels as the message's `obj` field, not through `setData`, so the handler
        // must read it from `obj`.
        Message msg = Message.obtain(mMessageHandler, msgCode, data);
        mMessageHandler.sendMessage(msg);
    }

    /**
     * Runs on the UI thread. On API 11 and above, it relaunches the app's launch activity in a
     * fresh task using CLEAR_TASK and NEW_TASK, then kills the current process. Older versions use
     * `restartPackage` instead.
     */
    public void reloadGame( ){
        mActivity.runOnUiThread(
            new Runnable() {

                @Override
                public void run() {
                    Context context = (Context)mActivity;
                    if (context != null) {
                        PackageManager pm =  context.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                        // 11 is the fallback if reading `SDK_INT` fails, so the relaunch branch is
                        // chosen in that case.
                        int version = 11;
                        try {
                            version = Integer.valueOf(Build.VERSION.SDK_INT);
                        } catch (Exception e) {}
                        if (version >= 11) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            String packageName = context.getPackageName();
                            ActivityManager ama = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            ama.restartPackage(packageName);
                        }
                        Log.d(IPlatform.TAG, "----------------reload-----------------");
                    }
                }
            }
        );
    }

    /**
     * Forwards the x and y values and the open flag to native code as strings with code 59, but
     * only when an activity is given.
     */
    public void onLayoutChange( Activity aActivity, final int nX, final int nY, boolean isOpen ){
        if(aActivity != null){
            IJavaInterface.nativeMsgCallback(59,String.valueOf(nX),String.valueOf(nY),String.valueOf(isOpen));
        }
    }

    /**
     * Hashes the first signer certificate with SHA-256. It uses the signing-certificates API on
     * Android 9 and later, and the older signatures field before that. Any exception, such as a
     * missing package, is printed and null is returned, so callers must handle null.
     */
    public byte[] getAppSignatureDigest() {
        try {
            PackageManager pm = mActivity.getPackageManager();
            String pkgName = mActivity.getPackageName();

            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9 (API 28) 及以上
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                // Android 8.1 (API 27) 及以下
                @SuppressWarnings("deprecation")
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }

            MessageDigest md = MessageDigest.getInstance("SHA256");
            byte[] certDigest = md.digest(signatures[0].toByteArray());
            return certDigest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    };

    /**
     * Builds a new array on every call by XOR-ing each stored byte with `SIGNATURE_XOR_KEY`. The
     * result has the same length as `ENCRYPTED_SIGNATURE_BYTES`.
     */
    public byte[] getOfficialSignatureDigest() {
        byte[] officialSignatureDigest = new byte[ENCRYPTED_SIGNATURE_BYTES.length];
        for (int i = 0; i < ENCRYPTED_SIGNATURE_BYTES.length; i++) {
            officialSignatureDigest[i] = (byte) (ENCRYPTED_SIGNATURE_BYTES[i] ^ SIGNATURE_XOR_KEY);
        }
        return officialSignatureDigest;
    }
}
