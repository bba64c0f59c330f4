/*
 * Offers a lazily created singleton that sends an HTTP GET for a URL plus query string and passes
 * the JSON result to the caller's callback. httpGET joins the URL and parameters, takes the
 * application context from LilithPSPInternal and hands the request to HttpHelper. The success and
 * fail calls from HttpHelper are forwarded unchanged to the caller's IHttpCallback.
 */
package sh.lilith.lilithpsp.common.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import sh.lilith.lilithpsp.common.LilithPSPInternal;

public class HttpUtils {
    /**
     * HttpUtils的单例获取
     */
    private static HttpUtils instance;
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer test from each creating one.
     */
    public static HttpUtils getInstance(){
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    private HttpUtils(){}

    public void httpGET(String url, String param, final IHttpCallback callback) {
        final IHttpCallback back = callback;
        final Context context = LilithPSPInternal.getInstance().getApplicationContext().getApplicationContext();
        if (context == null) {
            Log.e("HttpUtils", "HttpUtils context isnull");
            return;
        }

        // Examples with param "x=1": "a/b" becomes "a/b?x=1"; "a/b?" becomes "a/b?x=1"; "a/b?k=v"
        // already has a query and is left as it is, so param is not added.
        if (!url.contains("?")) {
            url = url + "?" + param;
        } else if (url.substring(url.length() - 1).equals("?")) {
            url = url + param;
        }
        try {
            HttpHelper.getInstance().jsonObjectGETRequest(context, url, new IHttpCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    back.success(jsonObject);
                }

                @Override
                public void fail() {
                    back.fail();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
