/*
 * Ties the forum screen's lifecycle to three helpers: the broadcast receivers bound to the
 * WebView, the report manager timing visible periods, and the image chooser answering the page's
 * file requests. The activity forwards its lifecycle calls in order. Receivers are unregistered
 * only when onCreate registered them, and destroying the screen restarts red-point polling.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import sh.lilith.lilithforum.common.LilithForumInternal;

/**
 * Drives the forum screen: loads the page, forwards outside broadcasts to it, reports the time
 * spent in the forum and answers the page's file chooser.
 */
public class ForumPresenterImpl {
    private final IForumView mView;
    private final BroadcastReceiverManager mReceiverManager = new BroadcastReceiverManager();
    private final ReportManager mReportManager = new ReportManager();
    private final ImageChooserFromJsWidget mImageChooser = new ImageChooserFromJsWidget();
    /**
     * Stays false when onCreate found no WebView, so onDestroy then skips unregistering.
     */
    private boolean mReceiversRegistered = false;

    public ForumPresenterImpl(IForumView view) {
        mView = view;
    }

    public void onCreate(Activity activity) {
        WebView webView = mView.getForumWebView();
        if (webView == null) {
            return;
        }
        mReceiverManager.onCreate(activity, webView);
        mReceiversRegistered = true;
        String url = webView.getUrl();
        if (url != null) {
            // When the WebView has no URL yet, onLoadWebPage is not called.
            mView.onLoadWebPage(url);
        }
    }

    public void onStart() {
        mReportManager.onStart();
    }

    public void onStop() {
        mReportManager.onStop();
    }

    public void onDestroy(Activity activity) {
        if (mReceiversRegistered) {
            mReceiverManager.onDestroy(activity);
            mReceiversRegistered = false;
        }
        // Red-point polling was stopped when the forum opened.
        LilithForumInternal.getInstance().startRedPointTimer();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mImageChooser.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onShowFileChooser(Activity activity, ValueCallback<Uri[]> filePathCallback) {
        mImageChooser.onShowFileChooser(activity, filePathCallback);
    }
}
