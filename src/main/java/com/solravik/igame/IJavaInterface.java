/*
 * Connects the game's native layer and the Android side in both directions. Events headed for
 * native code go through the nativeMsgCallback overloads, which fill unused string slots with ""
 * and post the native msgCallback onto the UI thread. Outbound events go through sendMessage,
 * which packs up to four strings into a Bundle for the Platform singleton. Synchronous requests
 * arrive as JSON in callApp, which reads the "msg" command name and hands the parsed object to
 * invokeCallApp on the instance picked by getInstance, so a loaded subclass can override
 * invokeCallApp or extraCallApp. Failures on the callApp path are printed and turned into an
 * empty-string result instead of propagating.
 */
package com.solravik.igame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.solravik.igame.tools.DeviceInfoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ICrashReporter;

public class IJavaInterface {
    /**
     * Log tag used by callApp when it logs each incoming command name.
     */
    private static String TAG = "[igame]";

    /**
     * Set lazily by getInstance to either the reflectively loaded subclass or a plain
     * IJavaInterface; callApp always dispatches through this instance, so it decides which
     * overrides apply.
     */
    public static IJavaInterface sInstance;

    /**
     * First tries to build com.solravik.igame.JavaInterface through its public no-argument
     * constructor, so that class's overrides of invokeCallApp and extraCallApp take effect. Any
     * reflection failure is printed, and the second null check then falls back to the base class,
     * so this method does not return null.
     */
    public static IJavaInterface getInstance() {
        if (sInstance == null) {
            try {
                // Beyond a missing class or constructor, a loaded class that does not extend
                // IJavaInterface fails this cast; the ClassCastException is caught below as well.
                sInstance = (IJavaInterface) Class.forName("com.solravik.igame.JavaInterface").getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached after a failed reflective attempt, which is what leaves the field non-null
        // on every path.
        if (sInstance == null) {
            sInstance = new IJavaInterface();
        }
        return sInstance;
    }
    //event callback
    public static void nativeMsgCallback(final int fevent) {
        // Each nativeMsgCallback overload takes zero to four strings and pads the missing ones
        // with "" before the native call. The parameters are final so the anonymous Runnable can
        // capture them, and the call is deferred to the UI thread, not run on the caller's thread.
        IGameHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        msgCallback(fevent,"","","","");
                    }
                }
        );
    }
    /**
     * One string supplied; slots two to four are sent as "".
     */
    public static void nativeMsgCallback(final int fevent, final String fmsg1) {
        IGameHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        msgCallback(fevent,fmsg1,"","","");
                    }
                }
        );
    }
    /**
     * Two strings supplied; slots three and four are sent as "".
     */
    public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2) {
        IGameHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        msgCallback(fevent,fmsg1,fmsg2,"","");
                    }
                }
        );
    }
    /**
     * Three strings supplied; only the last slot is padded.
     */
    public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2, final String fmsg3) {
        IGameHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        msgCallback(fevent,fmsg1,fmsg2,fmsg3,"");
                    }
                }
        );
    }
    /**
     * All four strings are passed through unchanged.
     */
    public static void nativeMsgCallback(final int fevent, final String fmsg1, final String fmsg2, final String fmsg3, final String fmsg4) {
        IGameHelper.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        msgCallback(fevent,fmsg1,fmsg2,fmsg3,fmsg4);
                    }
                }
        );
    }
    /**
     * Implemented in native code through JNI. The library that defines it must be loaded before
     * any posted Runnable runs, or the call fails with UnsatisfiedLinkError. Java callers always
     * pass exactly four strings after the event code.
     */
    public static native void msgCallback(int fevent, String fmsg1, String fmsg2, String fmsg3, String fmsg4);

	//from cs to java
    public static void sendMessage(int fevent) {
        // With no strings, only the event id goes to Platform and no Bundle is built.
        Platform.getInstance().sendMessage(fevent);
    }
    public static void sendMessage(int fevent, String fmsg1) {
        // Bundle layout shared by the overloads below: "count" holds how many strings follow,
        // under keys msg1 to msgN. For example, sendMessage(7, "a", "b") gives count=2, msg1="a",
        // msg2="b" and no msg3 or msg4 keys, so a reader should use count instead of probing keys.
        Bundle msg = new Bundle();
        msg.putInt("count",1);
        msg.putString("msg1",fmsg1);
        Platform.getInstance().sendMessage(fevent,msg);
    }
    public static void sendMessage(int fevent, String fmsg1, String fmsg2){
        Bundle msg = new Bundle();
        msg.putInt("count",2);
        msg.putString("msg1",fmsg1);
        msg.putString("msg2",fmsg2);
        Platform.getInstance().sendMessage(fevent,msg);
    }
    public static void sendMessage(int fevent, String fmsg1, String fmsg2, String fmsg3) {
        Bundle msg = new Bundle();
        msg.putInt("count",3);
        msg.putString("msg1",fmsg1);
        msg.putString("msg2",fmsg2);
        msg.putString("msg3",fmsg3);
        Platform.getInstance().sendMessage(fevent,msg);
    }
    public static void sendMessage(int fevent, String fmsg1, String fmsg2, String fmsg3, String fmsg4) {
        Bundle msg = new Bundle();
        msg.putInt("count",4);
        msg.putString("msg1",fmsg1);
        msg.putString("msg2",fmsg2);
        msg.putString("msg3",fmsg3);
        msg.putString("msg4",fmsg4);
        Platform.getInstance().sendMessage(fevent,msg);
    }

	// dispatches a JSON request by its "msg" name and returns the result string
	public static String callApp(String val) {
		// Expects input like {"msg":"getDeviceLang"}, which returns the device language such as
		// "en". Malformed JSON or a missing "msg" key throws JSONException, which is caught, so
		// the result is "". The static method still dispatches through getInstance, so instance
		// overrides apply.
		try {
			JSONObject msgObject = new JSONObject(val);;
			String callName = msgObject.getString("msg");

		    Log.d(TAG, "callName ;" + callName);

            return getInstance().invokeCallApp(callName, msgObject);
		} catch (JSONException e) {
			e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Empty string is the shared failure value, and it is also the normal result of
		// action-only commands.
		return "";
	}

    /**
     * Command names are matched exactly and case-sensitively. Action-only commands leave ret at
     * "", so a successful action and a failure cannot be told apart by the return value. Boolean
     * queries answer with the text "true" or "false". A missing or mistyped JSON key, a
     * NumberFormatException or any other exception inside a case lands in the final catch and
     * returns "". Names not listed here go to extraCallApp.
     */
    protected String invokeCallApp(String callName, JSONObject msgObject) {
        try {
            String ret = "";
            switch(callName) {
                case "getDebugSwitch":
                    ret = getDebugSwitch();
                    break;
                case "getPipelineSwitch":
                    ret = getPipelineSwitch();
                    break;
                case "getSdkDebugMode":
                    // String.valueOf on a boolean yields "true" or "false", the same text the
                    // explicit if/else cases below produce.
                    ret = String.valueOf(Platform.getInstance().isSdkDebugMode());
                    break;
                case "isSDKWhiteUser":
                    ret = String.valueOf(Platform.getInstance().isWhiteUser());
                    break;
                case "switchOrLink":
                    Platform.getInstance().switchOrLink();
                    break;
                case "showLogin":
                    Platform.getInstance().showLogin();
                    break;
                case "copyToClipboard":
                    // A missing "content" key throws here, before any clipboard work is posted.
                    copyToClipboard(msgObject.getString("content"));
                    break;
                case "ISFirebaseEnabled":
                    ret = JavaInterface.ISFirebaseEnabled();
                    break;
                case "isSDKInited":
                    // Reads the Platform field directly, so the answer reflects whatever state has
                    // been set at the moment of the call.
                    if(Platform.getInstance().mSdkInited) {
                        ret = "true";
                    } else {
                        ret = "false";
                    }
                    break;
                case "isOfficialAndroidPackage":
                    if(SDKInterface.getInstance().isOfficialPackage()) {
                        ret = "true";
                    } else {
                        ret = "false";
                    }
                    break;
                case "getFCMToken":
                    // Returns the stored token field as is; nothing is fetched or refreshed here.
                    ret = Platform.getInstance().mFCMToken;
                    break;
                case "setCrashSightUid":
                    CrashReporter.setReportUid(msgObject.getString("uid"));
                    break;
                case "setCustomerServiceDebug":
                {
                    // "isDebug" must be a numeric string, and any value above 0 enables the mode.
                    // "1" gives true, while "0" or "-1" give false. Non-numeric text throws
                    // NumberFormatException, and the outer catch returns "".
                    int isDebug = Integer.parseInt(msgObject.getString("isDebug"));
                    Platform.getInstance().setCustomerServiceDebug(isDebug > 0 ? true : false);
                    break;
                }
                case "setUpCustomerService":
                {
                    String pspAppId = msgObject.getString("pspAppId");
                    String bbxRegion = msgObject.getString("bbxRegion");
                    Platform.getInstance().setUpCustomerService(pspAppId, bbxRegion);
                    break;
                }
                case "showCustomerServicePage":
                {
                    String exInfo = msgObject.getString("exInfo");
                    Platform.getInstance().showCustomerServicePage(exInfo);
                    break;
                }
                case "reportRoleInfo":
                {
                    // "roleInfo" holds a nested JSON object encoded as a string. Each top-level
                    // key is copied into the Bundle, with its value coerced to text by getString;
                    // for example, {"level":12} becomes level="12".
                    String roleInfo = msgObject.getString("roleInfo");
                    Bundle param = new Bundle();
                    try {
                        JSONObject json_roleInfo = new JSONObject(roleInfo);
                        Iterator<String> it = json_roleInfo.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = json_roleInfo.getString(key);
                            param.putString(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Platform.getInstance().setLilithSDKInfo(param);
                    break;
                }
                case "enableLogReport":
                {
                    boolean enable = msgObject.getBoolean("enable");
                    Platform.getInstance().enableAliLogReport(enable);
                    break;
                }
                case "queryThirdPartUserInfo":
                    Platform.getInstance().queryThirdPartUserInfo();
                    break;
                case "queryCurrentUserInfo":
                    ret = Platform.getInstance().queryCurrentUserInfo();
                    break;
                case "switchToLanguage":
                {
                    String lang = msgObject.getString("lang");
                    Platform.getInstance().switchTolanguage(lang);
                    break;
                }
                case "setLocal":
                {
                    String locale = msgObject.getString("locale");
                    Platform.getInstance().setLocale(locale);
                    break;
                }
                case "getDeviceLang":
                {
                    // ISO language code of the JVM default locale at call time, for example "en".
                    ret = Locale.getDefault().getLanguage();
                    break;
                }
                case "getDeviceLocale":
                {
                    // Region code of the default locale; it is an empty string when the locale
                    // carries no region.
                    ret = Locale.getDefault().getCountry();
                    break;
                }
                case "getPlatformName":
                {
                    ret = Platform.getInstance().mPlatformName;
                    break;
                }
                case "getPackageName":
                {
                    ret = Platform.getInstance().mPackageName;
                    break;
                }
                case "refreshUnHandledPurchase":
                {
                    Platform.getInstance().refreshUnHandledPurchase();
                    break;
                }
                case "startProtocolViewV2Confirm":
                {
                    Platform.getInstance().startProtocolViewV2Confirm();
                    break;
                }
                case "showPrivacyFirstLaunch":
                {
                    Platform.getInstance().showPrivacyFirstLaunch();
                    break;
                }
                case "getCurrentAppVersion":
                {
                    ret = Platform.getInstance().mVersionName;
                    break;
                }
                case "getParkEnvId":
                {
                    ret = Platform.getInstance().mFormalEnvID;
                    break;
                }
                case "getForumEnvID":
                {
                    ret = Platform.getInstance().mForumEnvID;
                    break;
                }
                case "callCrashReporterLog":
                {
                    callCrashReporterLog(msgObject.getString("log"));
                    break;
                }
                case "callCrashReporterSetUID":
                {
                    callCrashReporterSetUID(msgObject.getString("id"));
                    break;
                }
                case "callCrashReporterException":
                {
                    callCrashReporterException(msgObject.getString("type"), msgObject.getString("content"), msgObject.getString("stack"));
                    break;
                }
                case "callCrashReporterSetVersion":
                {
                    callCrashReporterSetVersion(msgObject.getString("version"));
                    break;
                }
                case "getDeviceNetwork": {
                    ret = Platform.getInstance().getDeviceNetwork();
                    break;
                }
                case "forumLogin": {
                    String app_id = msgObject.getString("app_id");
                    String app_uid = msgObject.getString("app_uid");
                    String app_token = msgObject.getString("app_token");
                    String ext = msgObject.getString("ext");
                    String locale = msgObject.getString("locale");
                    String env_id = msgObject.getString("env_id");
                    // All eight keys are required. org.json's getBoolean and getLong also accept
                    // "true"/"false" and numeric strings by coercion.
                    boolean is_farlight = msgObject.getBoolean("is_farlight");
                    long role_id = msgObject.getLong("role_id");
                    // The arguments go in a different order than the keys are read: env_id is
                    // passed first and role_id fifth.
                    SDKInterface.getInstance().forumLogin(env_id, app_id, app_uid, app_token, role_id, locale, ext, is_farlight);
                    break;
                }
                case "showForum": {
                    String url = msgObject.getString("url");
                    String ext = msgObject.getString("ext");
                    // The value stored under "vertical" is passed as forumShow's third argument.
                    boolean landscape = msgObject.getBoolean("vertical");
                    SDKInterface.getInstance().forumShow(url, ext, landscape);
                    break;
                }
                case "hideForum":
                    SDKInterface.getInstance().forumHide();
                    break;
                case "forumSetCallback":
                    SDKInterface.getInstance().forumSetCallback();
                    break;
                case "startActivity": {
                    String url = msgObject.getString("url");
                    String urlDefault = msgObject.getString("urlDefault");
                    Activity activity = Platform.getInstance().getActivity();
                    try {
                        // Opens the URL with whichever app handles ACTION_VIEW. If no app can,
                        // ActivityNotFoundException triggers a second attempt with urlDefault. If
                        // that also has no handler, the second exception reaches the outer catch
                        // and the command returns "".
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDefault)));
                    }
                    break;
                }
                case "graphicInit":
                {
                    CommandLineUtil.InitConfig();
                    break;
                }
                case "graphicClear":
                {
                    CommandLineUtil.ClearConfig();
                    break;
                }
                case "deviceInfoInit":
                    DeviceInfoUtils.Init();
                    break;
                case "graphicUpdate":
                {
                    String graphicStr = msgObject.getString("graphic");
                    // The "graphic" string is handed to CommandLineUtil unparsed; this class does
                    // not check its format.
                    CommandLineUtil.UpdateConfig(graphicStr);
                    break;
                }
                case "graphicManualSet":
                {
                    String feature = msgObject.getString("feature");
                    String argument = msgObject.getString("argument");
                    // Both "feature" and "argument" are required strings and are forwarded as they
                    // are.
                    CommandLineUtil.ManualSet(feature, argument);
                    break;
                }
                case "checkEmulatorScore":
                    Platform.getInstance().checkEmulator();
                    break;
                case "addExt":
                    // Declared without braces, so extInfo's scope is the whole switch; any other
                    // case that declares the same name needs its own block.
                    String extInfo = msgObject.getString("extInfo");
                    Platform.getInstance().addExt(extInfo);
                    break;
                case "initNetworkDiangosis":
                {
                    String params_data = msgObject.getString("params");
                    try {
                        // "params" is itself a JSON string holding five required keys. A missing
                        // key aborts before initNetworkDiagnosis is called; the exception is
                        // printed here, and the command still returns "".
                        JSONObject json_params = new JSONObject(params_data);
                        String project = json_params.getString("project");
                        String secret_key = json_params.getString("secret_key");
                        String end_point = json_params.getString("end_point");
                        String access_key_id = json_params.getString("access_key_id");
                        String access_key_secret = json_params.getString("access_key_secret");
                        Platform.getInstance().initNetworkDiagnosis(project, secret_key, end_point, access_key_id, access_key_secret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "SetPolicyDomain":
                {
                    final String domain = msgObject.getString("domain");
                    Platform.getInstance().networkDiagnosisSetPolicyDomain(domain);
                    break;
                }
                case "setMultiplePortsDetect":
                {
                    final String isMultiplePortsDetect = msgObject.getString("enable");
                    // The comparison is exact and case-sensitive: only "true" enables the feature,
                    // so "True" or "1" count as false.
                    Platform.getInstance().networkDiagnosisSetMultiplePortsDetect(isMultiplePortsDetect.equals("true"));
                    break;
                }
                case "networkDiagnosisCall":
                    // optString returns "" for absent keys, so the emptiness checks below treat a
                    // missing key and an empty value alike.
                    final String input2 = msgObject.optString("input2", "");
                    final String input3 = msgObject.optString("input3", "");
                    // Selects the overload by the highest non-empty input. A non-empty input3
                    // picks the four-argument call even when input2 is empty; that call re-reads
                    // "input2" with getString, which throws if the key is absent, so nothing runs
                    // and "" is returned. {"type":"ping","input":"host"} reaches only the
                    // two-argument form.
                    if(!input3.isEmpty()) {
                        Platform.getInstance().networkDiagnosisCall(msgObject.getString("type"), msgObject.getString("input"), msgObject.getString("input2"), msgObject.getString("input3"));
                    } else if(!input2.isEmpty()) {
                        Platform.getInstance().networkDiagnosisCall(msgObject.getString("type"), msgObject.getString("input"), msgObject.getString("input2"));
                    } else {
                        Platform.getInstance().networkDiagnosisCall(msgObject.getString("type"), msgObject.getString("input"));
                    }
                    break;
                case "setCustomData": {
                    // The "data" string is flattened into a string map the same way as roleInfo,
                    // with each value coerced to text.
                    String data = msgObject.getString("data");
                    HashMap<String, String> param = new HashMap<String, String>();
                    try {
                        JSONObject json_data = new JSONObject(data);
                        Iterator<String> it = json_data.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = json_data.getString(key);
                            param.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called even when parsing failed partway, with whatever entries were
                    // collected before the error.
                    Platform.getInstance().saveCustomData(param);
                    break;
                }
                case "getAvailableStorage":
                    ret = getAvailableStorage();
                    break;
                case "requestPermissionGroup":
                {
                    String permissions = msgObject.getString("permissions");
                    // "groupid" arrives as a numeric string; non-numeric text throws
                    // NumberFormatException, and the command returns "".
                    int groupid = Integer.parseInt(msgObject.getString("groupid"));
                    Platform.getInstance().requestPermissionGroup(permissions, groupid);
                    break;
                }
                case "showSDKWebview":
                {
                    String url = msgObject.getString("url");
                    Platform.getInstance().showSDKWebview(url);
                    break;
                }
                case "restart":
                {
                    Platform.getInstance().reloadGame();
                    break;
                }
                case "canTablet":
                {
                    // canTablet already returns a String, which is passed back unchanged, unlike
                    // the boolean cases converted by hand.
                    ret = Platform.getInstance().canTablet();
                    break;
                }
                case "isTabletMode":
                {
                    if(Platform.getInstance().isTabletMode()) {
                        ret = "true";
                    } else {
                        ret = "false";
                    }
                    break;
                }
                case "setTabletMode":
                {
                    Platform.getInstance().setTabletMode(msgObject.getBoolean("isTablet"));
                    break;
                }
                case "downloadApp":
                {
                    String dap_version = msgObject.getString("dap_version");
                    // Lowercasing makes "True" and "TRUE" count as true in the equals check below;
                    // a missing key throws before the download starts.
                    String auto_update = msgObject.getString("auto_update").toLowerCase();
                    String md5 = msgObject.getString("md5");
                    String filename = msgObject.getString("filename");

                    // Optional flag that defaults to false when "use_break_download" is absent. If
                    // it is present but not a boolean, it throws and the command returns "".
                    boolean enable_breakpoint_download = msgObject.has("use_break_download") ? msgObject.getBoolean("use_break_download") : false;
                    SDKInterface.getInstance().downloadApp(dap_version, auto_update.equals("true"), enable_breakpoint_download, md5, filename);
                    break;
                }
                case "beginAppUpdate":
                {
                    String filename = msgObject.getString("filename");
                    SDKInterface.getInstance().beginAppUpdate(filename);
                    break;
                }
                case "cancelAppUpdate":
                {
                    SDKInterface.getInstance().cancelAppUpdate();
                    break;
                }
                case "isRunningCloud":
                {
                    if(SDKInterface.getInstance().isRunningCloud()) {
                        ret = "true";
                    } else {
                        ret = "false";
                    }
                    break;
                }
                case "shareMedia":
                {
                    String share_type = msgObject.getString("share_type");
                    String params = msgObject.getString("params");
                    SDKInterface.getInstance().shareMedia(share_type, params);
                    break;
                }
                case "startWeChatMiniProgram": {
                    String id = msgObject.getString("id");
                    String path = msgObject.getString("path");
                    String ext = msgObject.getString("ext");
                    String state = msgObject.getString("state");
                    Platform.getInstance().startWeChatMiniProgram(id, path, ext, state);
                    break;
                }
                case "vibrate": {
                    // "duration" is read as a double and narrowed to float; "amplitude" must be an
                    // integer or a numeric string.
                    float duration = (float)msgObject.getDouble("duration");
                    int amplitude = msgObject.getInt("amplitude");
                    IGameHelper.vibrate(duration, amplitude);
                    break;
                }
                default:
                {
                    // Unknown command names are handed to the overridable hook; the base version
                    // returns "".
                    ret = extraCallApp(callName, msgObject);
                    break;
                }
            }
            // ret is "" for action-only commands; query commands return the value they computed.
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "Debuggable" only when external storage is mounted and /sdcard/igame.txt exists.
     * Unmounted storage, a missing file or any exception all yield "NonDebuggable".
     */
    public static String getDebugSwitch() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File intancesPath = new File("/sdcard/igame.txt");
                if (intancesPath.exists()) {
                    return "Debuggable";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NonDebuggable";
    }

    /**
     * Both checks require mounted external storage. hd.txt is checked first, so when both marker
     * files exist the result is "hd". When neither exists, storage is not mounted, or an exception
     * occurs, the result is "".
     */
    public static String getPipelineSwitch(){
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File("/sdcard/hd.txt");
                if(file.exists()) {
                    return "hd";
                }
                File file2 = new File("/sdcard/ld.txt");
                if(file2.exists()) {
                    return "ld";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only looking up the activity and posting the task run inside this try. The Runnable runs
     * later on the UI thread, so exceptions it throws there are not caught here. The text is
     * stored as plain-text ClipData under the label "Copied".
     */
    public static void copyToClipboard(final String clipboard) {
        try {
            final Runnable clipboardTask = new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboardManager = (ClipboardManager)Platform.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied", clipboard));
                }
            };
            Platform.getInstance().getActivity().runOnUiThread(clipboardTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin static wrappers that forward to ICrashReporter; invokeCallApp reaches them through the
     * callCrashReporter commands.
     */
    public static void callCrashReporterLog(String log) {
        ICrashReporter.reportLog(log);
    }

    /**
     * Forwards the user id to ICrashReporter unchanged.
     */
    public static void callCrashReporterSetUID(String id) {
        ICrashReporter.setReportUid(id);
    }

    /**
     * The three strings are forwarded in the same order they are read from the JSON request.
     */
    public static void callCrashReporterException(String type, String content, String stack) {
        ICrashReporter.reportException(type, content, stack);
    }

    /**
     * Forwards the version string unchanged.
     */
    public static void callCrashReporterSetVersion(String version) {
        ICrashReporter.setReportVersion(version);
    }

    /**
     * Hook for the subclass that getInstance may load. This base version returns "", which is what
     * unknown commands yield when it is not overridden.
     */
    protected String extraCallApp(String callName, JSONObject msgObject) {
        return "";
    }

    /**
     * progress is a fraction scaled to percent, and bytesDone is converted to MiB by dividing by
     * 1024 twice. For example, 0.25 and 52428800 give 25.0 and 50.0. The downloading flag is set
     * before the progress values, and it becomes false once ifDone is true.
     */
    public static void syncDownloadingProgress(float progress, float bytesDone, boolean ifDone){
        DownloadingProgressSyncer.isDownloading = !ifDone;
        float total = progress * 100.0f;
        float mbDone = bytesDone / 1024.0f / 1024.0f;
        DownloadingProgressSyncer.setProgress(total, mbDone);
    }

    /**
     * Computes the free bytes on the data partition as block size times blocks available to
     * applications. For example, 4096 × 1,000,000 = 4,096,000,000, returned as the decimal string
     * "4096000000". There is no local try, so a StatFs failure propagates; when reached through
     * invokeCallApp it becomes "".
     */
    public static String getAvailableStorage(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long)stat.getBlockSizeLong() * (long)stat.getAvailableBlocksLong();
        String storageSize = Long.toString(bytesAvailable);
        return storageSize;
    }
}
