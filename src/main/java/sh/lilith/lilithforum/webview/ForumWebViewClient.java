/*
 * Sends the WebView back to the bundled local page when a main-frame load fails or a page has not
 * finished loading 30 seconds after it started. After each load finishes, it runs a script in the
 * page. On the local page it calls show with the configured locale; on any other page it sets a
 * flag marking the native WebView. A single pending timeout runnable, kept in a field, is shared
 * across page starts and runs on the main handler.
 */
package sh.lilith.lilithforum.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.utils.Config;

public class ForumWebViewClient extends WebViewClient {
    private static final String TAG = "ForumWebViewClient";

    /**
     * Fallback target for both the timeout and main-frame errors.
     */
    public static final String DEFAULT_URL = "file:///android_asset/forum/index.html";
    /**
     * The pending timeout for the most recent page start. onPageFinished does not remove it; when
     * it runs, it does nothing if loading has finished.
     */
    private Runnable mTimeoutCheck;
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each page start posts a check 30000 ms later. A new page start removes the previous
        // pending check, so only the latest page is checked.
        if (mTimeoutCheck != null) {
            Async.getMainHandler().removeCallbacks(mTimeoutCheck);
        }
        mTimeoutCheck = ()->{
            try{
                // A progress below 100 means the page is still loading. Loading the fallback
                // starts a new page, which posts its own check.
                if (view != null && view.getProgress() < 100){
                    Log.d(TAG, "timeout...........");
                    view.loadUrl(DEFAULT_URL);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        };
        // For example, a start at t=0 followed by another at t=10s leaves only one check, which
        // runs at t=40s.
        Async.getMainHandler().postDelayed(mTimeoutCheck, 30000);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try{
            Log.d(TAG, "onPageFinished " + url);
            if (view != null)  {
                // 默认页按语言显示内容，其他页面标记为原生WebView
                if (DEFAULT_URL.equals(url)){
                    // The locale string is placed inside single quotes in the script text.
                    view.loadUrl("javascript:show('" + Config.getInstance().locale + "')");
                } else {
                    view.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.d(TAG, "onReceivedError " + errorCode  + ", des " + description);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.d(TAG, "onReceivedError " + request.isForMainFrame() + ", "  + error.getErrorCode() + ", " + error.getDescription());
        // Only main-frame failures trigger the fallback. Failed subresources, such as images or
        // scripts, are only logged.
        if (request.isForMainFrame()){
            receivedError(view, error.getErrorCode());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP error statuses are only logged and never trigger the fallback.
        Log.d(TAG, "onReceivedHttpError " + request.isForMainFrame() + ", "  + errorResponse.getStatusCode());
    }

    protected static void receivedError(WebView view, int errorCode){
        if (view != null){
            try{
                // Any exception from loadUrl is printed, and the view stays where it is.
                view.loadUrl(DEFAULT_URL);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
