package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

/**
 * The forum screen as its presenter sees it.
 */
public interface IForumView {
    WebView getForumWebView();

    void onLoadWebPage(String url);
}
