/*
 * Static helpers for the forum web screen: device details as JSON for the page, the intents and
 * pending intent used to share a post and learn the chosen target, the forum page URL built from a
 * template plus account and config values, and a dp-to-pixel conversion. generateUrl reads the
 * shared Config and the forum orientation mode, so these must be set before it is called.
 * SP_PARAM_LAST_USER_ORIENTATION is the preference key that OrientationUtils reads.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.galnotra.sdk.base.config.AndroidResConfig;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.info.Info;
import sh.lilith.lilithforum.common.info.NetworkUtil;
import sh.lilith.lilithforum.receivers.LilithForumSendActionReceiver;
import sh.lilith.lilithforum.utils.Config;

public class CommonUtil {

    public static final String SP_PARAM_LAST_USER_ORIENTATION = "lilith_forum_sp_param_last_user_orientation";

    /**
     * Returns {"data":{"device_info":{...}}}. If a put throws JSONException, the stack trace is
     * printed and the partly filled outer object is returned, which may be empty.
     */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject deviceJSON = new JSONObject();
        try {
            JSONObject deviceInfoJSON = new JSONObject();
            deviceInfoJSON.put("device_brand", Info.getDeviceBrand());
            deviceInfoJSON.put("device_model", Info.getDeviceModel());
            deviceInfoJSON.put("device_type", Info.getDeviceType(context));
            deviceInfoJSON.put("os_name", "android");
            deviceInfoJSON.put("os_version", Info.getOSVersion());
            deviceInfoJSON.put("package_name", context.getPackageName());
            deviceInfoJSON.put("android_id", Info.getAndroidId(context));
            deviceInfoJSON.put("google_aid", Info.getGoogleAdId(context));
            deviceInfoJSON.put("network_state", NetworkUtil.getNetworkState(context, true).getName());
            JSONObject dataJSON = new JSONObject();
            dataJSON.put("device_info", deviceInfoJSON);
            deviceJSON.put("data", dataJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJSON;
    }


    /**
     * Builds the callback for the share chooser: a broadcast to LilithForumSendActionReceiver
     * carrying a fixed key/value extra. Request code 0 makes every call resolve to the same
     * PendingIntent. From API 31 it is made immutable; earlier releases use FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent getPendingIntent(Context context){
        Intent callbackIntent = new Intent(context, LilithForumSendActionReceiver.class);
        callbackIntent.putExtra(
                "sh.lilith.lilithforum.key",
                "sh.lilith.lilithforum.value");
        return PendingIntent.getBroadcast(
                context,
                0,
                callbackIntent,
                (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Plain-text ACTION_SEND intent carrying content as EXTRA_TEXT; it names no target, so callers
     * wrap it in a chooser.
     */
    public static Intent getIntent(String content){
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        return intent;
    }

    public static String getRequestStoragePermissionHint(Context context) {
        return context.getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
    }

    /**
     * Returns null when urlTemp is empty, when a Config value is missing, or when anything throws.
     * Otherwise the part after the first '#' is held back, the query parameters are appended
     * verbatim after '?' or '&', and the fragment is re-attached at the end.
     */
    public static String generateUrl(final Activity activity,
                                     String urlTemp, final String ext_info, String access_type, String game_server, int orientation) {

        try {

            if (TextUtils.isEmpty(urlTemp)) {
                return null;
            }
            String appId = Config.getInstance().appId;
            String appUid = Config.getInstance().appUid;
            String appToken = Config.getInstance().appToken;
            String roleId = String.valueOf(Config.getInstance().roleId);
            String locale = Config.getInstance().locale;

            // 检查参数是否为空，为空则返回 null
            if (appId == null || appUid == null || appToken == null
                    || roleId == null || locale == null) {
                return null;
            }

            final String chatId = "1";
            final String platform = Info.getOSEnvName(activity);

            StringBuilder information = new StringBuilder();

            String refHandler = "";

            if (urlTemp.contains("#")) {
                final String[] urlTempFragments = urlTemp.split("#", 2);
                refHandler = urlTempFragments[1];
                information.append(urlTempFragments[0]);
            } else {
                information.append(urlTemp);
            }

            // These optional parameters are added only when non-empty, so an empty ext_info or
            // envId leaves no bare key behind.
            String ext_info_param = TextUtils.isEmpty(ext_info) ? "" : "&ext_info=" + ext_info;
            String env_id_param = TextUtils.isEmpty(Config.getInstance().envId) ? "" :"&env_id=" + Config.getInstance().envId;
            String sdk_version_name = AndroidResConfig.getConfigValue(activity, "lilith_sdk_forum_version_name", "");
            information.append(information.toString().contains("?") ? "&" : "?").
                    append("forum_id=").
                    append(chatId).
                    append("&forum_sdk_platform=").
                    append(platform).
                    append("&access_type=").
                    append(access_type).
                    append("&game_server=").
                    append(game_server).
                    append("&app_id=")
                    .append(appId)
                    .append("&app_token=")
                    .append(appToken)
                    .append("&app_uid=")
                    .append(appUid)
                    .append("&role_id=")
                    .append(roleId)
                    .append("&locale=")
                    .append(locale)
                    .append("&forum_sdk_version=")
                    .append(sdk_version_name)
                    .append(ext_info_param)
                    .append(env_id_param);

            OrientationMode orientationMode = LilithForumInternal.getInstance().getOrientationMode();
            // switch_enable is 1 only for the ROTATABLE mode and 0 for every other mode.
            if(orientationMode == OrientationMode.ROTATABLE) {
                information.append("&switch_enable=").append(1);
            } else {
                information.append("&switch_enable=").append(0);
            }

            // Only SCREEN_ORIENTATION_LANDSCAPE maps to landscape; every other value, including
            // unspecified, is sent as portrait.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                information.append("&orientation=").append("landscape");
            } else {
                information.append("&orientation=").append("portrait");
            }

            if (refHandler.length() > 0) {
                information.append("#").append(refHandler);
            }

            return information.toString();
        } catch (Exception e) {
            Log.d("CommonUtil", "generateUrl fail " + e);
        }
        return null;
    }


    /**
     * Converts using the current display density; for example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());

    }


}
