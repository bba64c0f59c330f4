package com.galnotra.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.LilithSDKJSInterface;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LilithSDKWebApi {

    public static final String TAG = "LilithSDKWebApi";
    public static final String JS_BRIDGE_SCHEME = "jsbridge";
    public static final String JS_BRIDGE_HOST = "com.galnotra.sdk";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public static volatile LilithSDKWebApi INSTANCE = null;

    public static LilithSDKWebApi getInstance() {
        if (INSTANCE == null) {
            synchronized (LilithSDKWebApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LilithSDKWebApi();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Build a list of JS bridge targets.
     * The default implementation provides the Lilith JS interface under the name "lilith".
     * The handler created in {@link #createHandler(Activity, ILilithWebView)} applies each entry.
     *
     * @param activity the activity which owns the web view
     * @param webView the wrapper of the web view
     * @return the default js bridge info list
     */
    public List<Pair<JsBridgeTarget, String>> buildJsInterfaces(Activity activity, ILilithWebView webView) {
        List<Pair<JsBridgeTarget, String>> bridge = new ArrayList<>();
        bridge.add(new Pair<>((JsBridgeTarget) new LilithSDKJSInterface(activity, webView), "lilith"));

        return bridge;
    }

    /**
     * Create a JS bridge handler representing the JS bridge targets.
     *
     * @param activity the activity holding the web view
     * @param webview the wrapper of web view
     * @return the handler
     * @see #start(Activity, WebView)
     * @see #buildJsInterfaces(Activity, ILilithWebView)
     */
    public LilithSDKWebHandler createHandler(Activity activity, ILilithWebView webview) {
        LilithSDKWebHandler handler = new LilithSDKWebHandler(webview);
        List<Pair<JsBridgeTarget, String>> interfaceList = buildJsInterfaces(activity, webview);

        // Entries are applied in list order. A later target that exposes the same JS method name
        // under the same interface name replaces the earlier one.
        for (Pair<JsBridgeTarget, String> interFace : interfaceList) {
            handler.apply(interFace.first, interFace.second);
        }

        return handler;
    }

    /**
     * Bind JS bridge to a web view without a web view client.
     *
     * @param activity the activity holding the web view
     * @param webview the web view being bound
     */
    public void start(Activity activity, WebView webview) {
        start(activity, webview, null);
    }

    /**
     * Bind JS bridge to a web view.
     * Usually, someone should call this while preparing a web view.
     *
     * @param activity the activity holding the web view
     * @param webview the web view being bound
     * @param delegate the delegated web client, may be null
     * @see #createHandler(Activity, ILilithWebView)
     */
    public void start(Activity activity, WebView webview, WebViewClient delegate) {
        if (webview != null) {
            LilithSDKWebHandler handler = createHandler(activity, new WebViewAdapter(webview));
            // This replaces any client already set on the web view. The delegate gets every
            // callback except the bridge URLs this client consumes.
            webview.setWebViewClient(new JsBridgeWebViewClient(delegate, handler));
        }
    }

    public interface ILilithWebView {
        void llhLoadUrl(String url);
    }

    /**
     * Holds the web view softly so the adapter does not keep it alive. Once the reference is
     * cleared, loads are dropped without error.
     */
    public static final class WebViewAdapter implements ILilithWebView {

        public SoftReference<WebView> webViewRef;

        public WebViewAdapter(WebView webView){
            this.webViewRef = new SoftReference<>(webView);
        }

        @Override
        public void llhLoadUrl(String url) {
            if(webViewRef == null) return;

            WebView webView = webViewRef.get();
            if(webView == null) return;

            webView.loadUrl(url);
        }
    }

    public static class MethodEntry {
        public JsBridgeTarget target;
        public Method method;
    }

    /**
     * An implementation that handles JS bridge invocation.
     * It is not recommended to directly use this class,
     * since that usually you should just start your JS bridge
     * in {@link LilithSDKWebApi#start(Activity, WebView)}
     * to make sure there is a JS bridge prepared.
     */
    public static class LilithSDKWebHandler {
        /**
         * Maps an interface name to a JS method name, and that name to the target and method to
         * invoke.
         */
        public final Map<String, Map<String, MethodEntry>> methodMap = new HashMap<>();
        public SoftReference<ILilithWebView> viewRef;

        /**
         * Create an implementation of JS bridge targets handler.
         *
         * @param webView the web view wrapper that receives bridge callbacks
         */
        public LilithSDKWebHandler(ILilithWebView webView) {
            if(webView != null) {
                viewRef = new SoftReference<>(webView);
            }
        }

        /**
         * Apply a JS bridge
         *
         * @param target the target
         * @param interfaceName the JS name
         */
        public void apply(JsBridgeTarget target, String interfaceName) {
            if(target == null || interfaceName == null) return;
            Map<String, MethodEntry> jsMethodMap;
            // An existing map is reused, so several targets can be registered under one interface
            // name.
            if(methodMap.containsKey(interfaceName)) {
                jsMethodMap = methodMap.get(interfaceName);
            } else {
                jsMethodMap = new HashMap<>();
                methodMap.put(interfaceName, jsMethodMap);
            }

            // Only methods declared directly on the target's class are scanned, so inherited
            // methods are never exposed. Non-public ones are included, which is why setAccessible
            // is called.
            Method[] methods = target.getClass().getDeclaredMethods();
            if(methods == null || methods.length <= 0) return;
            for(Method method : methods) {
                String jsMethodName = this.resolveBridgeName(method);
                if(jsMethodName != null) {
                    MethodEntry entry = new MethodEntry();
                    entry.target = target;
                    entry.method = method;
                    method.setAccessible(true);
                    // Putting a second entry under the same name replaces the first.
                    jsMethodMap.put(jsMethodName, entry);
                }
            }
        }

        /**
         * Determines whether a method has been chosen
         * to be supplied to JS.
         *
         * <p> Here are the requirements of a method that
         * could be supplied to JS:
         *
         * <ul>
         *     <li>Instance method</li>
         *     <li>Return type void</li>
         *     <li>Parameter list of size 2: ({@link JSONObject}, {@link JsBridgeTarget.JsCallback})</li>
         *     <li>annotated with {@link JSCall}</li>
         * </ul>
         *
         * @param method the method to test
         * @return the JS name if it should be supplied, otherwise null
         */
        @Nullable
        private String resolveBridgeName(Method method) {
            if(method == null) return null;
            if(!void.class.equals(method.getReturnType())) return null;
            if((method.getModifiers() & Modifier.STATIC) == Modifier.STATIC) return null;
            Class<?>[] methodParams = method.getParameterTypes();
            if(methodParams == null || methodParams.length != 2) return null;
            if(!JSONObject.class.isAssignableFrom(methodParams[0])) return null;
            if(!JsBridgeTarget.JsCallback.class.isAssignableFrom(JsBridgeTarget.JsCallback.class)) return null;

            JSCall jsCall = method.getAnnotation(JSCall.class);
            if(jsCall == null) return null;

            String jsName = jsCall.name();
            if(jsName == null) return method.getName();

            return jsName;
        }

        /**
         * Determines whether it should handle a js bridge url.
         *
         * @param url the url
         * @return true for handled
         * @see #shouldHandleJsBridgeRequest(WebResourceRequest)
         */
        public boolean shouldHandleJsBridgeUrl(String url) {
            // Only URLs with scheme "jsbridge" and host "com.galnotra.sdk" are considered. Anything
            // else returns false so normal loading continues.
            if(TextUtils.isEmpty(url)) return false;

            final Uri uri = Uri.parse(url);
            if(!JS_BRIDGE_SCHEME.equals(uri.getScheme())) return false;
            if(!JS_BRIDGE_HOST.equals(uri.getHost())) return false;

            LLog.d(TAG, String.format(Locale.US, "handling url %s", url));
            try {
                List<String> paths = uri.getPathSegments();
                // At least two path segments are required, interface then method. Any further
                // segments are ignored.
                if(paths == null || paths.size() <= 1) {
                    LLog.d(TAG, String.format(Locale.US, "js bridge format error, %s", url));
                    return false;
                }

                String jsInterface = paths.get(0);
                if(!methodMap.containsKey(jsInterface)) {
                    LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", url));
                    return false;
                }

                Map<String, MethodEntry> methodEntryMap = methodMap.get(jsInterface);
                String methodName = paths.get(1);
                if(!methodEntryMap.containsKey(methodName)) {
                    LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", url));
                    return false;
                }

                // If "params" is absent or is not valid JSON, the method is invoked with null
                // params rather than being skipped.
                JSONObject jsonParams = null;
                String paramStr = uri.getQueryParameter("params");
                if(paramStr != null) {
                    try {
                        jsonParams = new JSONObject(paramStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JsBridgeTarget.JsCallback callback = null;
                final String callbackId = uri.getQueryParameter("callback_id");
                // A callback is created only when "callback_id" is present. Without it the target
                // method receives a null callback.
                if(callbackId != null) {
                    callback = new JsBridgeTarget.JsCallback() {
                        @Override
                        public void call(String name, ILilithWebView webView, @Nullable JSONObject params) {
                            if(webView == null) return;
                            String paramStr = params == null ? null : params.toString();
                            // Every argument passes through toJsStringContent, so quotes or
                            // backslashes in names, ids or JSON cannot end the single-quoted JS
                            // string literals.
                            webView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks('%s', '%s', '%s')", toJsStringContent(name), toJsStringContent(callbackId), toJsStringContent(paramStr)));
                        }
                    };
                }

                MethodEntry methodEntry = methodEntryMap.get(methodName);
                if(methodEntry != null && methodEntry.method != null && methodEntry.target != null) {
                    try {
                        // Reflection failures and exceptions thrown by the target are printed, and
                        // the URL still counts as handled.
                        methodEntry.method.invoke(methodEntry.target, jsonParams, callback);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // This runs for every URL that passed the scheme and host check, including
                // malformed or unknown paths that return false, so the page is always told which
                // bridge URL was seen.
                if(viewRef != null) {
                    ILilithWebView webView = viewRef.get();
                    if(webView != null) {
                        webView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.onBridgeRequested('%s')", toJsStringContent(String.valueOf(uri))));
                    }
                }
            }

            // Reached only when the interface and method names resolved. The URL is then consumed
            // and not loaded.
            return true;
        }

        /**
         * Determines whether it should handle a request
         * which is supplied to JS as a url-call.
         *
         * @param request request, in general, intercepted by the web view client
         * @return true for handled and be consumed
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, WebResourceRequest)
         */
        /**
         * Encodes a value as the content of a JS string literal, writing every
         * character other than letters, digits, '_', '-' and '.' as a \\uXXXX escape.
         *
         * @param value the value, null is written as "null"
         * @return the encoded content
         */
        private static String toJsStringContent(String value) {
            String s = String.valueOf(value);
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                        || c == '_' || c == '-' || c == '.') {
                    sb.append(c);
                } else {
                    // %04x always yields four hex digits because a char is at most 0xffff.
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldHandleJsBridgeRequest(WebResourceRequest request) {
            if(request == null) return false;
            // This is used from the WebResourceRequest overload of shouldOverrideUrlLoading. It
            // converts the request URI to a string so both overloads share one code path.
            Uri uri = request.getUrl();
            if(uri == null) return false;

            String url = uri.toString();
            return shouldHandleJsBridgeUrl(url);
        }
    }

    /**
     * A webViewClient interceptor implementation.
     * It intercepts {@link #shouldOverrideUrlLoading(WebView, WebResourceRequest)} and
     * {@link #shouldOverrideUrlLoading(WebView, String)} to handle JS bridge requests.
     */
    public final class JsBridgeWebViewClient extends WebViewClient {
        public WebViewClient delegate;
        public LilithSDKWebHandler handler;

        /**
         * Create an implementation of JS bridge web view client
         *
         * @param delegate the underlying client, which can be nullable
         * @param handler handler of js bridge targets
         */
        public JsBridgeWebViewClient(WebViewClient delegate, LilithSDKWebHandler handler) {
            super();
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if(this.delegate == null) {
                super.doUpdateVisitedHistory(view, url, isReload);
            } else {
                this.delegate.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if(this.delegate == null) {
                super.onFormResubmission(view, dontResend, resend);
            } else {
                this.delegate.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if(this.delegate == null) {
                super.onLoadResource(view, url);
            } else {
                this.delegate.onLoadResource(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if(this.delegate == null) {
                super.onPageCommitVisible(view, url);
            } else {
                this.delegate.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(this.delegate == null) {
                super.onPageFinished(view, url);
            } else {
                this.delegate.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(this.delegate == null) {
                super.onPageStarted(view, url, favicon);
            } else {
                this.delegate.onPageStarted(view, url, favicon);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if(this.delegate == null) {
                super.onReceivedClientCertRequest(view, request);
            } else {
                this.delegate.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(this.delegate == null) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                this.delegate.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if(this.delegate == null) {
                super.onReceivedError(view, request, error);
            } else {
                this.delegate.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if(this.delegate == null) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if(this.delegate == null) {
                super.onReceivedHttpError(view, request, errorResponse);
            } else {
                this.delegate.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if(this.delegate == null) {
                super.onReceivedLoginRequest(view, realm, account, args);
            } else {
                this.delegate.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if(this.delegate == null) {
                super.onReceivedSslError(view, handler, error);
            } else {
                this.delegate.onReceivedSslError(view, handler, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The boolean result must be passed back unchanged, because it tells the web view
            // whether the render process loss was handled.
            return this.delegate == null ? super.onRenderProcessGone(view, detail) : this.delegate.onRenderProcessGone(view, detail);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if(this.delegate == null) {
                super.onScaleChanged(view, oldScale, newScale);
            } else {
                this.delegate.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if(this.delegate == null) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if(this.delegate == null) {
                super.onUnhandledKeyEvent(view, event);
            } else {
                this.delegate.onUnhandledKeyEvent(view, event);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Whatever the delegate returns, including null, decides whether the request is
            // intercepted.
            return this.delegate == null ? super.shouldInterceptRequest(view, request) : this.delegate.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return this.delegate == null ? super.shouldInterceptRequest(view, url) : this.delegate.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return this.delegate == null ? super.shouldOverrideKeyEvent(view, event) : this.delegate.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Bridge URLs are consumed before the delegate sees them, so a delegate cannot
            // override or observe them.
            if(this.handler != null) {
                if(this.handler.shouldHandleJsBridgeRequest(request)) {
                    return true;
                }
            }

            return this.delegate == null ? super.shouldOverrideUrlLoading(view, request) : this.delegate.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is the same check as the request overload, for the string-URL callback that
            // older platform versions deliver.
            if(this.handler != null) {
                if(this.handler.shouldHandleJsBridgeUrl(url)) {
                    return true;
                }
            }

            return this.delegate == null ? super.shouldOverrideUrlLoading(view, url) : this.delegate.shouldOverrideUrlLoading(view, url);
        }
    }
}
