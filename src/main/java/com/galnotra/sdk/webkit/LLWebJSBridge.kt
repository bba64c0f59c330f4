/*
 * Exposes @JavascriptInterface methods that page script calls with one string argument, usually
 * JSON, and routes each call to native code. View changes go to uiHandler, while account, payment,
 * reporting and info calls go to the optional bizHandler, and most other features go to extension
 * functions in the bridge package. WebView calls these methods on a background thread, so view
 * work is posted with activity.runOnUiThread and info queries run in coroutineScope. Results reach
 * the page through _msgSender as success or fail messages keyed by a method name. The bridge
 * observes the activity lifecycle from construction and runs listener teardown on ON_DESTROY.
 */
package com.galnotra.sdk.webkit

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.galnotra.sdk.webkit.bridge.addEventListenerExt
import com.galnotra.sdk.webkit.bridge.canIOpenExt
import com.galnotra.sdk.webkit.bridge.chooseMediaExt
import com.galnotra.sdk.webkit.bridge.deleteEventListenerExt
import com.galnotra.sdk.webkit.bridge.exitAppExt
import com.galnotra.sdk.webkit.bridge.getClipboardDataExt
import com.galnotra.sdk.webkit.bridge.getImageInfoExt
import com.galnotra.sdk.webkit.bridge.getVideoInfoExt
import com.galnotra.sdk.webkit.bridge.hideLoadingExt
import com.galnotra.sdk.webkit.bridge.openCameraExt
import com.galnotra.sdk.webkit.bridge.openExternalBrowserExt
import com.galnotra.sdk.webkit.bridge.openMiniProgramExt
import com.galnotra.sdk.webkit.bridge.openNativeBindViewExt
import com.galnotra.sdk.webkit.bridge.openNativePSPExt
import com.galnotra.sdk.webkit.bridge.openNativePassViewExt
import com.galnotra.sdk.webkit.bridge.openNativeSwitchAccountViewExt
import com.galnotra.sdk.webkit.bridge.openSystemPageExt
import com.galnotra.sdk.webkit.bridge.openWebViewExt
import com.galnotra.sdk.webkit.bridge.requestAlbumAuthorizationExt
import com.galnotra.sdk.webkit.bridge.rotateScreenExt
import com.galnotra.sdk.webkit.bridge.saveMediaToAlbumExt
import com.galnotra.sdk.webkit.bridge.setClipboardDataExt
import com.galnotra.sdk.webkit.bridge.shareActivityExt
import com.galnotra.sdk.webkit.bridge.shareExt
import com.galnotra.sdk.webkit.bridge.showAlertExt
import com.galnotra.sdk.webkit.bridge.showLoadingExt
import com.galnotra.sdk.webkit.bridge.showToastExt
import com.galnotra.sdk.webkit.bridge.uploadFileToFAUExt
import com.galnotra.sdk.webkit.bridge.vibrateExt
import com.galnotra.sdk.webkit.media.WebMediaChooser
import com.galnotra.sdk.webkit.media.WebMediaDownloader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Every handler except uiHandler may be null; calls that need a missing bizHandler do nothing,
 * apart from the info queries, which answer with a fail message. Building the bridge calls
 * addObserver, which LifecycleRegistry requires to run on the main thread.
 */
class LLWebJSBridge(
    activity: ComponentActivity,
    val coroutineScope: CoroutineScope,
    val uiHandler: LLWebUIHandler,
    val bizHandler: LLWebBizHandler? = null,
    val fileHandler: LLWebFileAccessHandler? = null,
    val shareHandler: LLWebShareHandler? = null
) : LLWebBaseJSBridge(activity), LifecycleEventObserver {

    /**
     * Numeric result codes: zero means no error, and negative values mark unknown, parameter and
     * safety failures.
     */
    companion object {
        const val ERR_NONE = 0
        const val ERR_UNKNOWN = -1
        const val ERR_PARAMS = -400
        const val ERR_SAFETY = -401
    }

    internal val TAG = "LLWebJSBridge"
    /**
     * Both media helpers are created once with the bridge, and the chooser is bound to the
     * activity passed to the constructor.
     */
    internal val _mediaDownloader = WebMediaDownloader()
    internal val _mediaChooser = WebMediaChooser(activity)

    /**
     * Both lists start empty; internal visibility lets code elsewhere in this module, such as the
     * imported extension functions, reach them.
     */
    internal val _activityLifecycleObservers: MutableList<Application.ActivityLifecycleCallbacks> = mutableListOf()
    internal val _appLifecycleEventObservers: MutableList<LifecycleEventObserver> = mutableListOf()

    /**
     * Registering here means the bridge gets ON_DESTROY for this activity without its owner making
     * any extra call.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * ON_DESTROY is the only event that triggers work; every other event falls into the empty else
     * branch.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_DESTROY->{
                detach()
            }
            else ->{}
        }
    }

    /**
     * Teardown for this bridge is only the call to deleteEventListenerExt.
     */
    private fun detach() {
        deleteEventListenerExt()
    }

    /**
     * JS脚本可以通过这个接口获取版本号
     */
    @JavascriptInterface
    fun getVersion(str: String?): String {
        // The argument is ignored. The constant is returned synchronously, so JS gets it as the
        // call's return value rather than as a message through _msgSender.
        return VERSION
    }

    /**
     * 关闭网页
     */
    @JavascriptInterface
    fun close(str: String?) {
        // close and closePage behave the same: each logs the argument and calls uiHandler.close()
        // on the calling thread, without posting to the UI thread.
        Log.d(TAG, "close: $str")
        uiHandler.close()
    }

    /**
     * 关闭网页
     */
    @JavascriptInterface
    fun closePage(str: String?) {
        Log.d(TAG, "closePage: $str")
        uiHandler.close()
    }

    /**
     * 通过链接打开外部浏览器窗口
     */
    @JavascriptInterface
    fun openExternalBrowser(str: String?) {
        // Null, blank or the literal text undefined stop the call here with only an error log, and
        // no fail message reaches JS. After this check the following str?.apply always runs.
        if (!checkParamValid("openExternalBrowser", str)) return
        str?.apply {
            openExternalBrowserExt(this )
        }
    }

    /**
     * 进入新网页
     */
    @JavascriptInterface
    fun openWebview(str: String?) {
        if (!checkParamValid("openWebview", str)) return
        str?.apply {
            openWebViewExt(this)
        }
    }

    /**
     * 打开帐号绑定界面
     */
    @JavascriptInterface
    fun openNativeBindView(str: String?){
        // Unlike the methods guarded by checkParamValid, this one forwards any non-null string,
        // including an empty one. A null argument is dropped silently.
        str?.apply {
            openNativeBindViewExt(this)
        }
    }

    /**
     * 打开帐号切换界面
     */
    @JavascriptInterface
    fun openNativeSwitchAccountView(str: String?){
        str?.apply {
            openNativeSwitchAccountViewExt(this)
        }
    }

    /**
     * 打开帐号通行证界面
     */
    @JavascriptInterface
    fun openNativePassView(str: String?){
        str?.apply {
            openNativePassViewExt(this)
        }
    }

    /**
     * 打开PSP界面
     */
    @JavascriptInterface
    fun openNativePSP(str: String?){
        str?.apply {
            openNativePSPExt(this)
        }
    }

    @JavascriptInterface
    fun openNativeQRCodeScanner(str: String?) {
        // The argument is ignored. The scanner starts on the UI thread, and nothing happens when
        // no bizHandler was supplied.
        activity.runOnUiThread {
            bizHandler?.startQRCodeScanner(this@LLWebJSBridge.activity)
        }
    }

    /**
     * 跳转至系统页面
     */
    @JavascriptInterface
    fun openSystemPage(str: String?) {
        if (!checkParamValid("openSystemPage", str)) return
        str?.apply {
            openSystemPageExt(this)
        }
    }

    /**
     * 跳转至小程序
     */
    @JavascriptInterface
    fun redirect2MP(str: String?) {
        if (!checkParamValid("redirect2MP", str)) return
        str?.apply {
            openMiniProgramExt(this)
        }
    }

    @JavascriptInterface
    fun setNavigationBar(str: String?) {
        if (!checkParamValid("setNavigationBar", str)) return
        str?.apply {
            // optString returns an empty string for a missing key, and Color.parseColor throws
            // IllegalArgumentException for an empty or unknown value. The catch therefore turns a
            // payload such as {"title":"Home"} without colors into a fail message, while "#FF0000"
            // parses to opaque red.
            activity.runOnUiThread{
                try {
                    val paramsObj = JSONObject(this)
                    val title = paramsObj.optString("title")
                    val titleColor = paramsObj.optString("titleColor")
                    val bgColor = paramsObj.optString("bgColor")
                    uiHandler.configNavigationBar(title, Color.parseColor(titleColor), Color.parseColor(bgColor))
                    _msgSender?.sendSuccessSimpleMsgToJS("setNavigationBar")
                }catch (e: Exception){
                    Log.e(TAG, "setNavigationBar error!", e)
                    _msgSender?.sendFailMsgToJS("setNavigationBar")
                }
            }
        }
    }

    /**
     * 隐藏导航栏
     */
    @JavascriptInterface
    fun hideNavigationBar(str: String?){
        Log.d(TAG, "hideNavigationBar: $str")
        // WebView runs @JavascriptInterface methods on a background thread, so each view change
        // here and below is posted to the UI thread. The reply to JS is sent from that block only
        // after uiHandler returns or throws.
        activity.runOnUiThread {
            try {
                uiHandler.hideNavigationBar()
                _msgSender?.sendSuccessSimpleMsgToJS("hideNavigationBar")
            }catch (e: Exception){
                Log.e(TAG, "hideNavigationBar error!", e)
                _msgSender?.sendFailMsgToJS("hideNavigationBar")
            }
        }
    }

    /**
     * 显示导航栏
     */
    @JavascriptInterface
    fun showNavigationBar(str: String?){
        Log.d(TAG, "showNavigationBar: $str")
        activity.runOnUiThread {
            try {
                // A null argument shows both buttons, and each missing key also defaults to true.
                // For {"showCloseBtn":false} the back button is shown and close is hidden, while
                // malformed JSON throws and becomes a fail message.
                val paramsObj = if(str != null)JSONObject(str)else null
                val showBackBtn = if(paramsObj != null) paramsObj.optBoolean("showBackBtn", true) else true
                val showCloseBtn = if(paramsObj != null) paramsObj.optBoolean("showCloseBtn", true) else true
                uiHandler.showNavigationBar(showBackBtn, showCloseBtn)
                _msgSender?.sendSuccessSimpleMsgToJS("showNavigationBar")
            }catch (e: Exception){
                Log.e(TAG, "showNavigationBar error!", e)
                _msgSender?.sendFailMsgToJS("showNavigationBar")
            }
        }
    }

    /**
     * 显示导航栏加载进度条
     */
    @JavascriptInterface
    fun showProgressBar(str: String?){
        Log.d(TAG, "showProgressBar: $str")
        activity.runOnUiThread{
            try {
                uiHandler.progressBarVisible(true)
                _msgSender?.sendSuccessSimpleMsgToJS("showProgressBar")
            }catch (e: Exception){
                Log.e(TAG, "showProgressBar error!", e)
                _msgSender?.sendFailMsgToJS("showProgressBar")
            }
        }
    }

    /**
     * 隐藏导航栏加载进度条
     */
    @JavascriptInterface
    fun hideProgressBar(str: String?){
        Log.d(TAG, "hideProgressBar: $str")
        activity.runOnUiThread{
            try {
                uiHandler.progressBarVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideProgressBar")
            }catch (e: Exception){
                Log.e(TAG, "hideProgressBar error!", e)
                _msgSender?.sendFailMsgToJS("hideProgressBar")
            }
        }
    }

    @JavascriptInterface
    fun hideBackBtn(str: String?){
        Log.d(TAG, "hideBackBtn: $str")
        activity.runOnUiThread{
            try {
                uiHandler.backBtnVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideBackBtn")
            }catch (e: Exception){
                Log.e(TAG, "hideBackBtn error!", e)
                _msgSender?.sendFailMsgToJS("hideBackBtn")
            }
        }
    }

    @JavascriptInterface
    fun showBackBtn(str: String?){
            Log.d(TAG, "showBackBtn: $str")
            activity.runOnUiThread{
                try {
                    uiHandler.backBtnVisible(true)
                    _msgSender?.sendSuccessSimpleMsgToJS("showBackBtn")
                }catch (e: Exception){
                    Log.e(TAG, "showBackBtn error!", e)
                    _msgSender?.sendFailMsgToJS("showBackBtn")
                }
            }
    }

    @JavascriptInterface
    fun hideCloseBtn(str: String){
        Log.d(TAG, "hideCloseBtn: $str")
        activity.runOnUiThread{
            try {
                uiHandler.closeBtnVisible(false)
                _msgSender?.sendSuccessSimpleMsgToJS("hideCloseBtn")
            }catch (e: Exception){
                Log.e(TAG, "hideCloseBtn error!", e)
                _msgSender?.sendFailMsgToJS("hideCloseBtn")
            }
        }
    }

    @JavascriptInterface
    fun showCloseBtn(str: String){
        Log.d(TAG, "showCloseBtn: $str")
        activity.runOnUiThread{
            try {
                uiHandler.closeBtnVisible(true)
                _msgSender?.sendSuccessSimpleMsgToJS("showCloseBtn")
            }catch (e: Exception){
                Log.e(TAG, "showCloseBtn error!", e)
                _msgSender?.sendFailMsgToJS("showCloseBtn")
            }
        }
    }

    @JavascriptInterface
    fun showLoading(str: String){
        Log.d(TAG, "showLoading: $str")
        // Loading display is left to the extension, which gets the activity cast to Activity and
        // the raw payload. There is no thread switch here.
        showLoadingExt(activity as Activity, str)
    }

    @JavascriptInterface
    fun hideLoading(str: String){
        Log.d(TAG, "hideLoading: $str")
        hideLoadingExt(activity as Activity)
    }

    /**
     * 打开相机
     */
    @JavascriptInterface
    fun showCamera(str: String){
        Log.d(TAG, "showCamera: $str")
        // The argument is only logged. The camera extension takes no parameters and is run on the
        // UI thread.
        activity.runOnUiThread{
            openCameraExt()
        }
    }

    @JavascriptInterface
    fun setWebViewBg(str: String?) {
        if (!checkParamValid("setWebViewBg", str)) return
        activity.runOnUiThread {
            try {
                // str is non-null here because checkParamValid returned true above.
                JSONObject(str).apply {
                    this.optString("bgColor").apply {
                        // return@runOnUiThread leaves only the posted block. An empty or missing
                        // bgColor ends the call with neither a success nor a fail message to JS.
                        if (TextUtils.isEmpty(this)) return@runOnUiThread

                        uiHandler.setWebViewBGColor(Color.parseColor(this))
                        _msgSender?.sendSuccessSimpleMsgToJS("setWebViewBg")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "setWebViewBg error!", e)
                _msgSender?.sendFailMsgToJS("setWebViewBg")
            }
        }
    }

    /**
     * 页面横竖屏设置
     */
    @JavascriptInterface
    fun rotateScreen(str: String?) {
        Log.d(TAG, "rotateScreen: $str")
        // A null argument is dropped, and any other string, blank included, goes to the extension
        // unchanged.
        str?.apply {
            rotateScreenExt(this)
        }
    }

    /**
     * 设备震动
     */
    @JavascriptInterface
    fun vibrate(str: String?) {
        // This method and the clipboard, media, upload and dialog methods below share one pattern:
        // they forward any non-null string to their extension function and ignore null.
        str?.apply {
            vibrateExt(this)
        }
    }

    /**
     * 获取剪切板信息
     */
    @JavascriptInterface
    fun getClipboardData(str: String?) {
        str?.apply {
            getClipboardDataExt(this)
        }
    }

    /**
     * 设置剪切板信息
     */
    @JavascriptInterface
    fun setClipboardData(str: String?) {
        str?.apply {
            setClipboardDataExt(this)
        }
    }

    /**
     * 请求相册权限
     */
    @JavascriptInterface
    fun requestAlbumAuthorization(str: String?){
        str?.apply {
            requestAlbumAuthorizationExt(this)
        }
    }

    /**
     * 选择音，图，视频
     */
    @JavascriptInterface
    fun chooseMedia(str: String?){
        str?.apply {
            chooseMediaExt(this)
        }
    }

    /**
     * 获取图片数据
     */
    @JavascriptInterface
    fun getImageInfo(str: String?){
        str?.apply {
            getImageInfoExt(this)
        }
    }

    /**
     * 获取视频数据
     */
    @JavascriptInterface
    fun getVideoInfo(str: String?){
        str?.apply {
            getVideoInfoExt(this)
        }
    }

    /**
     * 保存媒体到相册
     */
    @JavascriptInterface
    fun saveMediaToAlbum(str: String?){
        str?.apply {
            saveMediaToAlbumExt(this)
        }
    }

    /**
     * 上传文件
     */
    @JavascriptInterface
    fun uploadFileToFAU(str: String?) {
        str?.apply {
            uploadFileToFAUExt(this)
        }
    }

    /**
     * 显示消息提示框
     */
    @JavascriptInterface
    fun showToast(str: String?) {
        str?.apply {
            showToastExt(this)
        }
    }

    /**
     * 显示模态弹窗
     */
    @JavascriptInterface
    fun showAlert(str: String?) {
        str?.apply {
            showAlertExt(this)
        }
    }

    // 关闭应用程序
    @JavascriptInterface
    fun exitApp(str: String?){
        // The argument is not read, and all exit handling is left to exitAppExt.
        exitAppExt()
    }

    @JavascriptInterface
    fun canIOpen(str: String?){
        str?.apply{
            canIOpenExt(this)
        }
    }

    // 分享
    @JavascriptInterface
    fun share(str: String?){
        str?.apply {
            shareExt(this)
        }
    }

    // 分享
    @JavascriptInterface
    fun shareActivity(str: String?){
        str?.apply {
            // Unlike share, this variant also passes the activity to its extension.
            shareActivityExt(activity, this)
        }
    }

    // 监听用户的Activity操作(onCreate等等),监听App的前后台切换(onStart/onStop)
    @JavascriptInterface
    fun addEventListener(str: String?){
        str?.apply {
            // The extension gets the activity cast to Activity together with the payload. Teardown
            // for listeners happens through detach when the activity is destroyed.
            addEventListenerExt(activity as Activity, this)
        }
    }

    @JavascriptInterface
    fun getUserInfo(str: String?){
        // The name given to checkParamValid appears only in log lines. The name passed to
        // getBizInfo is both the key bizHandler receives and the name used in the reply to JS.
        if (!checkParamValid("getUserInfo", str)) return

        str?.apply {
            if(isBlank())return
            getBizInfo("getUserInfo", str)
        }
    }

    @JavascriptInterface
    fun getSystemInfo(str: String?){
        if (!checkParamValid("getSystemInfo", str)) return

        str?.apply {
            if(isBlank())return
            getBizInfo("getSystemInfo", str)
        }
    }

    @JavascriptInterface
    fun getCommonInfo(str: String?){
        if (!checkParamValid("getCommonInfo", str)) return

        str?.apply {
            if(isBlank())return
            getBizInfo("getCommonInfo", str)
        }
    }

    @JavascriptInterface
    fun getSLSTrackingParams(str: String?){
        if (!checkParamValid("getSLSTrackingParams", str)) return

        str?.apply {
            if(isBlank())return
            getBizInfo("getSLSTrackingParams",str)
        }
    }

    @JavascriptInterface
    fun getAccountPresetParams(str: String?){
        // The log name here differs from the method name. Only "getAccountPresetParams", passed to
        // getBizInfo, reaches bizHandler and the page.
        if (!checkParamValid("getPresetAccountParams", str)) return

        str?.apply {
            if(isBlank())return
            getBizInfo("getAccountPresetParams",str)
        }
    }

    @JavascriptInterface
    fun getPaymentPresetParams(str: String?){
        if (!checkParamValid("getPresetPaymentParams", str)) return
        str?.apply {
            if(isBlank())return
            getBizInfo("getPaymentPresetParams",str)
        }
    }

    @JavascriptInterface
    fun sendCommandsToGame(str: String?) {
        // The payload is forwarded even when null, and bizHandler decides what to do with it. Any
        // exception is logged and swallowed, and no reply is sent to JS.
        Log.d(TAG, "sendCommandsToGame: ")
        try {
            bizHandler?.sendCommandsToGame(str)
        } catch (e: Exception) {
            Log.e(TAG, "RepostMsg: ", e)
        }
    }

    @JavascriptInterface
    fun ReportMsg(str: String?){
        str?.apply {
            try {
                // The activity and payload go to bizHandler. A missing handler and a thrown
                // exception both end without any message to the page.
                bizHandler?.report(activity, this)
            } catch (e: Exception) {
                Log.e(TAG, "RepostMsg: ", e)
            }
        }
    }

    @JavascriptInterface
    fun reportClientLog(str: String?){
        str?.apply {
            try {
                // Same handling as ReportMsg: null payloads are skipped, and failures are only
                // logged.
                bizHandler?.reportClientLog(activity, this)
            } catch (e: Exception) {
                Log.e(TAG, "RepostMsg: ", e)
            }
        }
    }

    @JavascriptInterface
    fun notifyPurchaseResult(str: String?){
        str?.apply {
            try {
                // The purchase result is handed to bizHandler with the activity. Exceptions are
                // logged, and JS gets no acknowledgement from this method.
                bizHandler?.notifyPurchaseResult(activity, this)
            } catch (e: Exception) {
                Log.e(TAG, "RepostMsg: ", e)
            }
        }
    }

    /**
     * Launches the lookup in coroutineScope and returns the Job at once, without waiting. A null
     * result, which also occurs when bizHandler is absent, sends a fail message under funcName.
     * Otherwise the result is wrapped in a JSONObject and sent as success data under the same
     * name.
     */
    private fun getBizInfo(funcName: String, params: String): Job {
        return coroutineScope.launch {
            val info = bizHandler?.getBizInfo(activity, funcName)
            if (info != null) _msgSender?.sendSuccessMsg(funcName, JSONObject(info)) else _msgSender?.sendFailMsgToJS(funcName)
        }
    }

    private fun checkParamValid(funcName: String, str: String?): Boolean {
        Log.d(TAG, "$funcName, $str")
        // Valid means non-null, not blank and not the literal text undefined. So "{}" passes,
        // while "", "   " and "undefined" each log an error and return false.
        val valid = str != null && !str.isBlank() && !"undefined".equals(str)
        return if(valid) {
            true
        } else {
            Log.e(TAG, "$funcName, str invalid $str")
            false
        }
    }
}
