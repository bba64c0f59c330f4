/*
 * Runs one HTTP request on a background thread through Async.run, then posts the result to the
 * callback on the UI thread. The instance keeps only final settings, so doInBackground may be
 * called again with another URL. request does the blocking work: it sets timeouts, writes a UTF-8
 * JSON body for POST only, and reads a 2xx body fully into memory. Errors never reach the callback
 * as exceptions; they become an empty string after a debug log.
 */
package sh.lilith.lilithforum.common.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sh.lilith.lilithforum.common.async.Async;

/**
 * One forum request. GET sends the URL as given (the params are already in its query); POST sends
 * the params as a JSON body. The request runs in the background and the callback gets the body on
 * the UI thread, or "" on failure.
 */
public class HttpTask {
    private static final String TAG = "HttpTask";
    /**
     * Used for both connect and read, so a stalled request gives up after about 15 s per phase,
     * and the callback still gets "".
     */
    private static final int TIMEOUT_MS = 15000;

    private final IHttpCallback mCallback;
    private final HttpUtils.HTTP_TYPE mHttpType;
    private final HttpUtils.PROTOCOL_TYPE mProtocolType;
    /**
     * Used only as the POST body and ignored for GET; a null value is sent as an empty body.
     */
    private final String mParams;

    public HttpTask(IHttpCallback callback, HttpUtils.HTTP_TYPE httpType, HttpUtils.PROTOCOL_TYPE protocolType, String params) {
        mCallback = callback;
        mHttpType = httpType;
        mProtocolType = protocolType;
        mParams = params;
    }

    public void doInBackground(final String url) {
        Async.run(new Runnable() {
            @Override
            public void run() {
                final String result = request(url);
                // With a null callback the request is still made; only the delivery is skipped.
                if (mCallback != null) {
                    Async.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks on network I/O, so it must stay off the UI thread, as doInBackground ensures.
     */
    private String request(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (mHttpType == HttpUtils.HTTP_TYPE.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write((mParams == null ? "" : mParams).getBytes(StandardCharsets.UTF_8));
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 500, gives "" without reading the
            // body.
            if (code < 200 || code >= 300) {
                Log.d(TAG, mProtocolType + " " + mHttpType + " " + url + " failed: " + code);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected before decoding, so a multi-byte UTF-8 character split across
            // two 4 KB reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, mHttpType + " " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
