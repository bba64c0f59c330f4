/*
 * Builds one-shot HTTP request objects that hold a URL, a parameter string and a callback, then
 * hands them to HttpTask. httpGet first folds the parameters into the URL's query, while httpPost
 * leaves the URL as it is. Both go through httpAccess, which schedules work with
 * Async.runOnUiThread, checks the URL's scheme and only then starts a task with the callback,
 * method, scheme and parameters.
 */
package sh.lilith.lilithforum.common.network;

import java.net.MalformedURLException;
import java.net.URL;

import sh.lilith.lilithforum.common.async.Async;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    public static enum HTTP_TYPE {
        GET,
        POST,
    }
    public enum PROTOCOL_TYPE {
        HTTP,
        HTTPS,
    }

    private static HttpUtils mHttpUtil;
    private String mUrl;
    public IHttpCallback mCallback;
    private String mStringParams;

    /**
     * Each call returns a new instance; the static field is not touched.
     */
    public static HttpUtils getHttpUtil(String url, String stringParams, IHttpCallback callback){

        return new HttpUtils(url, stringParams, callback);
    }

    private HttpUtils(String url, String stringParams, IHttpCallback callback){
        this.mUrl = url;
        this.mCallback = callback;
        this.mStringParams = stringParams;
    }

    public void httpGet(){
        if(!mUrl.contains("?")){
            mUrl += "?" +mStringParams;
        }else {
            if(mUrl.substring(mUrl.length() - 1).equals("?"))
                mUrl += mStringParams;
        }

        httpAccess(HTTP_TYPE.GET);
    }

    public void httpPost(){

        httpAccess(HTTP_TYPE.POST);
    }

    private void httpAccess(final HTTP_TYPE httpType){
        try {
            Async.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PROTOCOL_TYPE protocolType = null;
                    try {
                        URL url = new URL(mUrl);
                        // The scheme check ignores case; any scheme other than http or https
                        // leaves protocolType null.
                        if (url.getProtocol().toLowerCase().equals("https")) {
                            protocolType = PROTOCOL_TYPE.HTTPS;
                        } else if (url.getProtocol().toLowerCase().equals("http")) {
                            protocolType = PROTOCOL_TYPE.HTTP;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // After a malformed URL or another scheme no task is created, so nothing here
                    // invokes the callback.
                    if (protocolType != null) {
                        HttpTask task = new HttpTask(mCallback, httpType, protocolType, mStringParams);
                        task.doInBackground(mUrl);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
