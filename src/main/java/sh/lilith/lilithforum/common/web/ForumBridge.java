/*
 * Exposes a JavaScript interface to the forum page; each annotated method takes a JSON string and,
 * where it answers at all, replies through Messager with the func name and a 0/1 code. Image
 * selection and upload share one ImageChooserFromOverrideUrl: selectImage fills its URI map, and a
 * later uploadImage looks up and removes the entry whose key the page sends back as "uri". The
 * owning activity must forward onActivityResult here so chooser results arrive. Orientation
 * switching is delegated to the supplied IOrientation.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.SDKNotifier;
import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.common.upload.ImageUploadManager;
import sh.lilith.lilithforum.utils.ImageUtil;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.JSBridgeManager;

public class ForumBridge {
    private static final String TAG = "ForumBridge";
    private final Activity activity;
    private final WebView webView;
    private final ImageChooserFromOverrideUrl imageChooserFromOverrideUrl = new ImageChooserFromOverrideUrl();
    private final IOrientation orientation;
    private final PermissionCheck checker = PermissionCheck.getInstance();

    public ForumBridge(Activity activity, WebView webView, IOrientation orientation) {
        this.activity = activity;
        this.webView = webView;
        this.orientation = orientation;
    }

    public static String getJavaScriptName() {
        return "ForumBridge";
    }

    /**
     * Expects {"msg":{...}}; the inner object is passed on as a string. A missing "msg" or invalid
     * JSON is reported as failure under the name sendGameMsg.
     */
    @JavascriptInterface
    public void sendGameMsg(String jsonData) {
        Log.d(TAG, "sendGameMsg: " + jsonData);
        try {
            JSONObject obj = new JSONObject(jsonData);
            JSONObject gameMsgObj = obj.getJSONObject("msg");
            SDKNotifier.getInstance().notifyForGameMsg(gameMsgObj.toString());
            Messager.postMessage(webView, "sendGameMsg", true);
        } catch (Exception e) {
            e.printStackTrace();
            Messager.postMessage(webView, "sendGameMsg", false);
        }
    }

    /**
     * 发起图片上传，上传失败时回调 code=1
     * 参数:
     * func: string
     * host: string
     * uri: string
     * @param param
     */
    @JavascriptInterface
    public void uploadImage(String param) {
        Log.d(TAG, "uploadImage " + param);

        try {
            JSONObject paramObj = new JSONObject(param);
            String func = paramObj.optString("func");
            // Without func there is no callback name, so failure is reported under the fixed name
            // uploadImage.
            if (TextUtils.isEmpty(func)) {
                Messager.postMessage(webView, "uploadImage", false);
                return;
            }
            final String host = paramObj.optString("host");
            String url = paramObj.optString("uri");
            // The entry is removed as it is read, so each selected image can be uploaded once. An
            // unknown or empty key yields a null Uri, which is passed on as is.
            Uri uri = imageChooserFromOverrideUrl.resultUriList.get(url);
            imageChooserFromOverrideUrl.resultUriList.remove(url);
            // host and uri are stripped, so the JSON handed to the uploader carries only the other
            // fields, func included.
            if (!TextUtils.isEmpty(host)) {
                paramObj.remove("host");
            }
            if (!TextUtils.isEmpty(url)) {
                paramObj.remove("uri");
            }
            ImageUploadManager.getInstance().uploadImage(host, paramObj.toString(), uri, resultJson -> {
                try {
                    // Success requires a non-null result whose error_code is 0. A missing
                    // error_code throws and is reported as failure under func.
                    boolean code = resultJson != null && resultJson.getInt("error_code") == 0;
                    Messager.postMessage(webView, func, code);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Messager.postMessage(webView, func, false);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "uploadImage " + e);
            Messager.postMessage(webView, "uploadImage", false);
        }
    }

    /**
     * Finishes the hosting activity; the argument is not used.
     */
    @JavascriptInterface
    public void close(String ignored) {
        activity.finish();
    }

    @JavascriptInterface
    public void selectImage(String param) {
        try {
            Log.d(TAG, "selectImage " + param);
            JSONObject paramObj = new JSONObject(param);
            final String func = paramObj.optString("func");
            // With an empty func nothing is opened and no message is posted. The chooser's JSON
            // result is sent with code 0 even when it reports selected false.
            if (!TextUtils.isEmpty(func)) {
                imageChooserFromOverrideUrl.selectImage(activity, resultData -> {
                    Messager.postMessage(webView, func, true, resultData);
                });
            }
        } catch (Exception e) {
            Log.d(TAG, "selectImage " + e);
            Messager.postMessage(webView, "selectImage", false, null);
        }
    }

    @JavascriptInterface
    public void saveImage(String param) {
        try {
            Log.d(TAG, "saveImage " + param);
            JSONObject paramObj = new JSONObject(param);
            final String func = paramObj.optString("func");
            final String imgUrl = paramObj.optString("url");

            // The save runs off the UI thread through Async and posts its own true/false result.
            Runnable saveAction = () -> {
                boolean result = ImageUtil.saveImageToAlbum(activity, imgUrl);
                Log.d(TAG, "save image result " + result);
                Messager.postMessage(webView, func, result);
            };

            String[] needPermissions = ImageUtil.getSaveImagePermissions();
            if (needPermissions.length == 0) {
                Async.run(saveAction);
            } else {
                // Request code 2001. If the first permission is denied, nothing is saved and no
                // message reaches the page.
                checker.checkPermission(activity, 2001, needPermissions, (requestCode, grantResults) -> {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Async.run(saveAction);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Messager.postMessage(webView, "saveImage", false, null);
        }
    }

    @JavascriptInterface
    public void showBindAccount(String param){
        Log.d(TAG, "showBindAccount " + param);
        SDKNotifier.getInstance().notifyForBindAccount();
    }

    @JavascriptInterface
    public void sharePost(String param){
        try {
            Log.d(TAG, "sharePost " + param);
            JSONObject paramObj = new JSONObject(param);
            final String func = paramObj.optString("func");
            // func is stored under SHARE_POST in JSBridgeManager rather than answered here; this
            // method posts a message only on failure.
            JSBridgeManager.getInstance().putFunc("SHARE_POST", func);
            Intent shareIntent = CommonUtil.getIntent(paramObj.getString("url"));
            PendingIntent callbackIntent = CommonUtil.getPendingIntent(activity);
            // The chooser gets the broadcast PendingIntent's IntentSender, so the system sends
            // that broadcast when a share target is picked.
            activity.startActivity(Intent.createChooser(shareIntent, null, callbackIntent.getIntentSender()));
        } catch (JSONException e){
            Log.d(TAG, "showBindAccount " + e);
            Messager.postMessage(webView, "sharePost", false, null);
        }
    }

    @JavascriptInterface
    public void getDeviceInfo(String param){
        // Parsing and collection both run inside Async; any failure, including bad JSON, is
        // reported under getDeviceInfo.
        Async.run(() -> {
            try {
                Log.d(TAG, "getDeviceInfo " + param);
                JSONObject paramObj = new JSONObject(param);
                final String func = paramObj.optString("func");

                JSONObject resultJson = CommonUtil.getDeviceInfo(activity);

                Messager.postMessage(webView, func, true, resultJson);
            } catch (Exception e) {
                Log.d(TAG, "getDeviceInfo " + e);
                Messager.postMessage(webView, "getDeviceInfo", false, null);
            }
        });
    }

    @JavascriptInterface
    public void switchOrientation(String param) {
        Log.d(TAG, "switchOrientation " + param);
        try {
            // Toggles only between landscape and portrait; any other current value is left
            // unchanged, and success posts no message.
            int currentOrientation = orientation.getCurrentOrientation();
            if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientation.setForumOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                orientation.setForumOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Messager.postMessage(webView, "switchOrientation", false, null);
        }
    }

    /**
     * Must be called from the activity's onActivityResult; ImageChooserFromOverrideUrl reacts to
     * its own request code 20001.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        imageChooserFromOverrideUrl.onActivityResult(activity, requestCode, resultCode, data);
    }



}
