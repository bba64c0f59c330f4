package sh.lilith.lilithpsp.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs PSP's JSON requests on a background thread and answers on the main thread: success with
 * the parsed object for a 2xx JSON answer, fail for anything else.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private static final int TIMEOUT_MS = 15000;
    private static final HttpHelper sInstance = new HttpHelper();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static HttpHelper getInstance() {
        return sInstance;
    }

    public void jsonObjectGETRequest(Context context, final String url, final IHttpCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = get(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.success(result);
                        } else {
                            callback.fail();
                        }
                    }
                });
            }
        });
    }

    private JSONObject get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.d(TAG, "GET " + url + " failed: " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
