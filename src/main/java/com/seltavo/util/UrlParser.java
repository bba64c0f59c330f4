package com.seltavo.util;

import java.net.URI;

/**
 * Splits a URL into its parts; setUrl says whether the text was a URL with a host.
 */
public class UrlParser {
    private URI uri;

    public boolean setUrl(String url) {
        try {
            URI parsed = new URI(url);
            if (parsed.getScheme() == null || parsed.getHost() == null) {
                return false;
            }
            uri = parsed;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getHost() {
        return uri != null ? uri.getHost() : null;
    }
}
