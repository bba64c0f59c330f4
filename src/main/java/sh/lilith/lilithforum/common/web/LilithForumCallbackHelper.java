/*
 * Handles the back action for the forum page. backUrl, loaded into the WebView, calls the page
 * router's goBack when it exists and passes its boolean result, or false, to getGoBackResult
 * through this JavaScript interface. A false result finishes the activity; true leaves navigation
 * to the page.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class LilithForumCallbackHelper {
    private final Activity activity;

    public static String getJavaScriptName() {
        return "LilithForumCallbackHelper";
    }

    public static String backMethodName = "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false";

    public static String backUrl = "javascript:" + getJavaScriptName() +".getGoBackResult(" + backMethodName + ");void(0);";

    public LilithForumCallbackHelper(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getGoBackResult(boolean flag){
        Log.e("getGoBackResult", "value = " + flag);
        if(!flag){
            try {
                activity.finish();
            } catch (Exception e) {
                Log.e("ForumCallbackHelper", "Catch the NullPointException in FragmentActivity.onBackPressed");
                activity.finish();
            }
        }
    }

}
