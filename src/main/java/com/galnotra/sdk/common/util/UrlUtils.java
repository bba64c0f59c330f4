package com.galnotra.sdk.common.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    public static boolean areSameOrigin(String urlA, String urlB) {
        if(urlA == null || urlB == null) {
            return false;
        }
        Uri aUri = Uri.parse(urlA);
        Uri bUri = Uri.parse(urlB);
        // Relative URLs, or URLs without a host, are never treated as the same origin.
        if( aUri.getScheme() == null || aUri.getHost() == null ||
                bUri.getScheme() == null || bUri.getHost() == null){
            return false;
        }
        int p1 = getDefaultPort(aUri.getScheme());
        int p2 = getDefaultPort(bUri.getScheme());
        return (aUri.getScheme().equals(bUri.getScheme())
                && aUri.getHost().equals(bUri.getHost())
                && (aUri.getPort()==bUri.getPort()
                    || (aUri.getPort()==-1 && bUri.getPort()==p2)
                    || (bUri.getPort()==-1 && aUri.getPort()==p1)));
    }


    private static int getDefaultPort(String scheme) {
        switch (scheme) {
            case "http":
                return 80;
            case "https":
                return 443;
            default:
                // For any other scheme a missing port matches only another missing port.
                return -1;
        }
    }


    public static String getQueryParams(String url, String key) {
        // Uri.parse throws on a null URL, and getQueryParameter throws on non-hierarchical URIs;
        // both cases end in "".
        try {
            Uri parseUri = Uri.parse(url);
            String value = parseUri.getQueryParameter(key);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            return parseUri.getQueryParameter(key);
        }catch (Exception e){}
        return "";
    }

}
