/*
 * Blocking HTTP helpers over HttpURLConnection. GET fetches a URL and returns its body or null.
 * request sends any method with optional headers and a string body, returns the body on a 200 or
 * 201 reply, and reports every other outcome through an IFailure with either the server status or
 * a local code. Both methods read the body line by line, add a newline after each line, and
 * disconnect in finally. encodeParam and formedParams build URL-encoded form bytes from a map.
 */
package com.seltavo.diagnose.utils;

import android.util.Log;

import com.seltavo.base.prots.IFailure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    private final static String TAG = HttpUtil.class.getSimpleName();

    /**
     * Local codes passed to IFailure for a malformed URL, an I/O failure and any other exception;
     * they lie above 599, so they cannot collide with standard HTTP status codes.
     */
    private static final int MALFORMED_URL = 800;
    private static final int IO = 810;
    private static final int UNKNOWN = 820;

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT_TYPE = "Accept";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Returns the body of a 200 or 201 reply and null in every other case. Failures are only
     * logged, not reported. timeOut is used as milliseconds for both the connect and the read
     * timeout.
     */
    public static String GET(String urlText, int timeOut) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(urlText).openConnection();
            connection.setRequestMethod(GET);
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.connect();

            int replyCode = connection.getResponseCode();

            if (replyCode == HttpURLConnection.HTTP_OK || replyCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String content;
                while ((content = br.readLine()) != null) {
                    // readLine drops line endings and each line gets "\n" back, so a body "a\r\nb"
                    // comes back as "a\nb\n".
                    stringBuilder.append(content + "\n");
                }
                br.close();
                return stringBuilder.toString();
            }
            return null;
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * UTF-8 URL encoding, so "a b&c" becomes "a+b%26c"; if the charset were unsupported the empty
     * string would be returned.
     */
    private static String encodeParam(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the entries as key=value with '&' between them, in the map's iteration order; {"k":"v
     * 1"} gives "k=v+1". Values go through String.valueOf, so a null value becomes "null". Returns
     * null only if the UTF-8 conversion fails.
     */
    private static byte[] formedParams(Map<String, Object> params) {

        StringBuilder formed = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (formed.length() != 0) {
                formed.append('&');
            }
            formed.append(encodeParam(entry.getKey())).append('=').append(encodeParam(String.valueOf(entry.getValue())));
        }

        byte[] postData = null;
        try {
            postData = formed.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return postData;
    }

    /**
     * headers may be null. A non-null form is written as raw UTF-8 text, not URL-encoded. timeOut
     * is in milliseconds for both connect and read.
     */
    public static String request(
            String urlText,
            String method,
            Map<String, String> headers,
            String form,
            int timeOut, IFailure done
    ) {

        HttpURLConnection connection = null;

        try {
            Log.e(TAG, "http url = " + urlText + ", " + method + ", " + String.valueOf(headers));
            URL url = new URL(urlText);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            if (method.equals(GET)) {
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
            }

            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);

            // Only POST turns on output, yet a non-null form is written for any method.
            if (method.equals(POST)) {
                connection.setDoOutput(true);
                connection.setDoInput(true);
            }

            connection.connect();

            // The body is sent after connect, and getResponseCode below then waits for the reply.
            if (form != null) {
                OutputStream os = connection.getOutputStream();
                os.write(form.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            int replyCode = connection.getResponseCode();

            if (replyCode == HttpURLConnection.HTTP_OK || replyCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String content;
                while ((content = br.readLine()) != null) {
                    stringBuilder.append(content + "\n");
                }
                br.close();
                return stringBuilder.toString();

            } else {
                // Passes the server's own status and message, for example 404 and "Not Found".
                done.onError(connection.getResponseCode(), connection.getResponseMessage());
                return null;
            }
        } catch (MalformedURLException e) {
            done.onError(MALFORMED_URL, e.toString());
            return null;
        } catch (IOException e) {
            done.onError(IO, e.toString());
            return null;
        } catch (Exception e) {
            done.onError(UNKNOWN, e.toString());
            return null;
        } finally {
            // Guarding disconnect keeps an exception thrown here from replacing the value already
            // being returned.
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
