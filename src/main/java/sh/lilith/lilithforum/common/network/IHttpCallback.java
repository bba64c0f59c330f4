package sh.lilith.lilithforum.common.network;

/**
 * Gets the response body, or "" when the request failed.
 */
public interface IHttpCallback {
    void onResponse(String result);
}
