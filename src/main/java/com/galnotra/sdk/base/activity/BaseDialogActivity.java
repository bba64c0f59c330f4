/*
 * Gives titled dialog-style screens their shared behaviour on top of CommonTitleActivity: a fixed,
 * centred size, a content area pushed below the title bar, and drawing into the display cutout
 * from Android P on. It owns one tracked loading dialog, which is replaced on each show and
 * dismissed by a timer five seconds later. It also has a toast throttle that drops further toasts
 * for five seconds, and a hidden SDK info dialog that opens after six taps on the title. Every
 * call to setContentMargins binds that title tap again, so both the initial title offset and each
 * notch callback reattach the listener. Many public methods are aliases that forward to
 * addObserver, deleteObserver, hideLoading, showLoading or showToast.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.LoadingDialog2;
import com.galnotra.sdk.NotchHelper;
import com.galnotra.sdk.TipDialogBuilder;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Common logic for dialog-style activities with a title.
 */
public class BaseDialogActivity extends CommonTitleActivity {

    public static final String TAG = "BaseDialogActivity";
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * FROM_ codes run from 0 to 9.
     */
    public static final int FROM_OTHERS = 0; // default value
    public static final int FROM_PREPAY = 1;
    public static final int FROM_SWITCH = 2;
    public static final int FROM_PERFECTINFO = 3;
    public static final int FROM_BIND = 4;
    public static final int FROM_HEART_BEAT = 5;
    public static final int FROM_RGAME_PROCESS = 6;
    public static final int FROM_OUTSIDE = 7;
    public static final int FROM_SWITCH_INTERFACE = 8;

    public static final int FROM_ACTION_NINE = 9;

    /**
     * Indexed by the FROM_ values from 0 to 8, so FROM_NAMES[FROM_BIND] is FROM_NAMES[4], which is
     * "FROM_BIND".
     */
    public static final String[] FROM_NAMES = {"FROM_OTHERS", "FROM_PREPAY", "FROM_SWITCH", "FROM_PERFECTINFO", "FROM_BIND",
            "FROM_HEART_BEAT", "FROM_RGAME_PROCESS", "FROM_OUTSIDE", "FROM_SWITCH_INTERFACE"};

    /**
     * These are only intent extra key names; no method in this class reads them.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_STATE = "from_state";
    public static final String EXTRA_AUTH_TYPE = "auth_type";
    public static final String EXTRA_PARAMS_ACTION_TYPE = "params_action_type";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_PHONE_ACTION_TYPE = "phone_action_type";
    public static final String EXTRA_SHOULD_IDENTIFY = "should_identify";

    public static final int REQUEST_CODE_FIRST = 9001;
    public static final int REQUEST_CODE_SECOND = 9002;
    public static final int REQUEST_CODE_THIRD = 9003;


    /**
     * Replaces the parent's null default, so CommonTitleActivity inflates the titled layout at
     * these two dimension-resource sizes, centred in the window. When isFullscreen() is true, the
     * parent uses the fullscreen layout and ignores these params.
     */
    @Override
    public ViewGroup.LayoutParams createContentLayoutParams() {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_width);
        int height = res.getDimensionPixelSize(R.dimen.lilith_sdk_common_dialog_activity_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate finds rootLayout and contentLayout, so the background and margin calls
        // below must come after it.
        super.onCreate(savedInstanceState);
        setRootBackgroundColor(Color.WHITE);
        Resources res = getResources();
        int height = res.getDimensionPixelSize(R.dimen.lilith_sdk_common_title_height);
        // Pushes the content down by the title height so the title stays visible. Because of the
        // override below, this also binds the six-tap title listener for the first time.
        Rect rect = new Rect(0, height, 0, 0);
        setContentMargins(rect);

        try {
            // From API 28 the window lays out under the status bar and into short-edge cutouts.
            // The margins from applyNotchOffset are what keep content clear of the notch. Any
            // failure here is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing. The reference is kept, so a later showLoading
     * checks it again before replacing it.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The one loading dialog this screen tracks. showLoading replaces it, and hideLoading,
     * dismissLoadingDialog and the timer dismiss it.
     */
    public LoadingDialog2 loadingDialog;

    public void showLoading(String message) {
        // A dialog that is still showing is dismissed first, so the old spinner does not stay
        // under the new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog2(this);
        // A null or empty message leaves whatever text LoadingDialog2 shows by default.
        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();

        try {
            // Timeout 5000 ms after each show. It dismisses whichever dialog loadingDialog points
            // to at that moment, so a dialog shown by a later call can close less than 5 s after
            // its own show. new Handler() binds to the calling thread's Looper, so this method
            // belongs on the main thread; the catch covers a thread that has no Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The colour is set at once, while the margins follow whenever NotchHelper calls back with a
     * height.
     */
    public void setBackgroundColorWithNotch(int notchSide, int color) {
        queryNotchHeight(notchSide);
        rootLayout.setBackgroundColor(color);
    }

    /**
     * notchSide uses 1 for a top margin and 2 for a left margin, as applyNotchOffset reads it. Any
     * other value leaves the margins as they are. Exceptions from NotchHelper are only printed.
     */
    public void queryNotchHeight(final int notchSide) {
        try {
            NotchHelper.requestNotchHeight(this, height -> applyNotchOffset(notchSide, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyNotchOffset(int notchSide, int height) {
        LLog.d("lilith_notch", "BaseDialogActivity height is " + height);
        // Example: a height of 90 px with notchSide 2 gives margins (90, 0, 0, 0); with notchSide
        // 1 it gives (0, 90, 0, 0). setContentMargins writes all four sides, so either result
        // replaces the title-height top margin set in onCreate.
        Rect rect = null;
        // 2: notch offset on the left side, 1: notch offset on the top
        if (notchSide == 2) {
            rect = new Rect(height, 0, 0, 0);
        } else if (notchSide == 1) {
            rect = new Rect(0, height, 0, 0);
        }

        if (rect != null) {
            setContentMargins(rect);
        }
    }

    /**
     * Each margin change runs bindTitleClick again, after onCreate and after every notch callback.
     * The rebind happens even when the parent skips the margin update because margins or
     * contentLayout is null.
     */
    @Override
    public void setContentMargins(Rect margins) {
        super.setContentMargins(margins);
        bindTitleClick();
    }

    public void bindTitleClick() {
        // The SDK version and the current user are captured when the listener is bound. The info
        // dialog therefore shows the user as of the last margin change, not as of the tap.
        final String sdkVersion = AppUtils.getSDKVersionName(BaseDialogActivity.this);
        final User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getCurrentUser();
        try {
            // The title view is looked up by resource name at runtime. An id of 0 means no such
            // resource exists, and then nothing is bound.
            int id = getResources().getIdentifier("tv_common_title_context", "id", getPackageName());
            if (id > 0) {
                TextView title = (TextView) findViewById(id);
                if (title != null) {
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSdkInfoDialog(user, sdkVersion, v);
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts title taps on the activity rather than on a listener, so taps made before and after a
     * rebind add up. It goes back to 0 once the dialog opens.
     */
    public int clickCount = 0;

    private void showSdkInfoDialog(User user, String sdkVersion, View v){
        clickCount += 1;
        // Only the sixth tap opens the dialog; taps one to five just count. After the reset, the
        // next six taps open it again.
        if (clickCount == 6){
            // With no current user, the uid part passed to getSDKInfo is an empty string.
            final String sdkInfoString = AppUtils.getSDKInfo(sdkVersion, user != null ? String.valueOf(user.getAppUid()) : "");
            // Not cancelable, so only the Copy or Cancel button closes it.
            new TipDialogBuilder(BaseDialogActivity.this).setMessage(sdkInfoString).setCancelable(false)
                    .setPositiveButton(getString(R.string.lilith_park_sdk_uiless_dialog_copy), new CommonDialogCallback() {
                        @Override
                        public void onResult(AlertDialog dialog) {
                            copySdkInfo(sdkInfoString,dialog);
                        }
                    })
                    .setNegativeButton(getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
                        @Override
                        public void onResult(AlertDialog dialg) {
                            if (dialg != null){
                                dialg.dismiss();
                            }
                        }
                    }).show();
            clickCount = 0;
        }
    }

    /**
     * Set to true when a toast shows and back to false about five seconds later by an executor
     * thread.
     */
    public boolean toastCoolingDown = false;

    public void showToast(String text){
        // While cooling down, later toasts are dropped, not queued. For example, two errors one
        // second apart show only the first.
        if (toastCoolingDown) {
            return;
        }
        toastCoolingDown = true;
        CommonToast.makeCommonText(this, text, Toast.LENGTH_LONG).showAtCenter();
        // The five-second wait sleeps on a short-task executor thread, so the UI thread is not
        // blocked.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    toastCoolingDown = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Goes through showToast, so the same five-second throttle applies.
     */
    public void showToastResource(int textId){
        String text = getResources().getString(textId);
        showToast(text);
    }

    public void showFormattedToast(int textId, String param){
        // param fills the format placeholder in the string resource textId.
        String text = getResources().getString(textId, param);
        showToast(text);
    }

    /**
     * Closes the dialog first, then puts the info text on the clipboard as plain text with the
     * label "sdkInfo".
     */
    private void copySdkInfo(String sdkInfo,AlertDialog dialog){
      if (dialog != null) {
          dialog.dismiss();
      }
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("sdkInfo",sdkInfo));
    }

    /**
     * 旧版界面的横屏判断
     */
    public boolean isLandscape() {
        // Delegates to the inherited isLandScape, spelled with a capital S.
        return isLandScape();
    }

    /**
     * 旧版界面的结果观察者，随界面注册与注销
     */
    public void registerResultCallback(BaseObserver observer, int priority) {
        addObserver(observer, priority);
    }

    public void unregisterResultCallback(BaseObserver observer) {
        deleteObserver(observer);
    }

    /**
     * All the register/unregister pairs in this block forward to the same addObserver and
     * deleteObserver. An observer added under one name can be removed under any of them.
     */
    public void registerObserver(BaseObserver observer, int priority) {
        addObserver(observer, priority);
    }

    public void unregisterObserver(BaseObserver observer) {
        deleteObserver(observer);
    }

    public void removeObserver(BaseObserver observer) {
        deleteObserver(observer);
    }

    public void registerCallback(BaseObserver observer, int priority) {
        addObserver(observer, priority);
    }

    public void unregisterCallback(BaseObserver observer) {
        deleteObserver(observer);
    }

    public void regLoginHandlerObserver(BaseObserver observer, int priority) {
        addObserver(observer, priority);
    }

    public void unregLoginHandlerObserver(BaseObserver observer) {
        deleteObserver(observer);
    }

    /**
     * a and b repeat the same add/delete pair, and f returns isLandscape().
     */
    public void a(BaseObserver observer, int priority) {
        addObserver(observer, priority);
    }

    public void b(BaseObserver observer) {
        deleteObserver(observer);
    }

    public boolean f() {
        return isLandscape();
    }

    /**
     * 按所选布局的方向测刘海高度；keepOrientation 时锁定在该方向
     */
    public void applyOrientation(int orientation) {
        // orientation is a Configuration value. ORIENTATION_PORTRAIT (1) asks for a top notch
        // margin and ORIENTATION_LANDSCAPE (2) for a left one, which lines up with
        // applyNotchOffset's sides.
        queryNotchHeight(orientation);
        if (keepOrientation()) {
            // The sensor variants lock to that axis but still allow 180-degree flips.
            setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Defaults to false, so applyOrientation leaves the requested orientation alone unless a
     * subclass overrides this.
     */
    public boolean keepOrientation() {
        return false;
    }

    /**
     * 旧版界面是否全屏，同 isFullscreen
     */
    public boolean isFullScreenDialog() {
        // Calling super reaches CommonTitleActivity's false default without recursing into the
        // isFullscreen override below.
        return super.isFullscreen();
    }

    @Override
    public boolean isFullscreen() {
        // Routed through isFullScreenDialog, so a subclass that overrides either name changes the
        // answer that CommonTitleActivity reads in onCreate.
        return isFullScreenDialog();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showErrorToast(int textId) {
        showToastResource(textId);
    }

    public void showErrorMessage(String text) {
        showToast(text);
    }

    /**
     * 需要人机验证的第三方请求带上其 id 与 token 重试，同 thirdLoginNeedWrapWithIdAndToken
     */
    public boolean handleCaptcha(Map<String, String> sent, JSONObject result, Map<String, String> target) {
        return thirdLoginNeedWrapWithIdAndToken(sent, result, target);
    }

    /**
     * 账号流程开始的日志，session_id 取自界面的 Intent
     */
    public void reportSessionStartLog(Activity activity) {
        HashMap<String, String> properties = new HashMap<>();
        // Reads the passed activity's intent, not this one's. A missing extra is logged as "-1".
        properties.put("session_id", String.valueOf(activity.getIntent().getIntExtra("session_id", -1)));
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", properties);
    }

    /**
     * Unlike applyOrientation, this only updates the notch margins and never locks the
     * orientation.
     */
    public void setScreenOrientation(int orientation) {
        queryNotchHeight(orientation);
    }

    /**
     * 旧版界面：hideSystemUi 是否隐藏状态栏、导航栏
     */
    public boolean shouldHideStatusBar() {
        // Both defaults are false, so hideSystemUi adds no flags unless a subclass overrides them.
        return false;
    }

    public boolean shouldHideNavigationBar() {
        return false;
    }

    public void hideSystemUi() {
        // Starts from the current flags, so the fullscreen layout flags set in onCreate are kept
        // and bits are only added.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (shouldHideStatusBar()) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (shouldHideNavigationBar()) {
            // With IMMERSIVE_STICKY, a swipe shows the navigation bar briefly before it hides
            // again.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 旧版界面设好布局后按窗口重算缩放
     */
    public void initWindow(Context context) {
        // context is not used; this only recaches the root layout's current scale.
        updateScale();
    }

    /**
     * 返回键取消界面，默认同返回
     */
    public void onDialogCancel() {
        // super.handleBack reaches CommonTitleActivity.handleBack, which runs the platform back
        // action. Calling handleBack() here instead would loop through the override below.
        super.handleBack();
    }

    @Override
    public void handleBack() {
        // Back goes through onDialogCancel, so a subclass can change back behaviour by overriding
        // only that hook.
        onDialogCancel();
    }

    /**
     * showProgress and dismissSubmitProgress are aliases for the shared loading dialog above.
     */
    public void showProgress(String message) {
        showLoading(message);
    }

    public void dismissSubmitProgress() {
        hideLoading();
    }

    /**
     * 隐藏界面上的 Lilith 标志（如有）
     */
    public void hideBranding(Activity activity) {
        int id = activity.getResources().getIdentifier("iv_lilith_logo", "id", activity.getPackageName());
        // getIdentifier returns 0 when no view has that name, and such screens are left unchanged.
        View logo = id == 0 ? null : activity.findViewById(id);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * 第三方登录或绑定需要重试（人机验证、已绑定）时，把这次请求的第三方 id 与 token 带入之后的请求
     *
     * @return 是否带入
     */
    public boolean thirdLoginNeedWrapWithIdAndToken(Map<String, String> sent, JSONObject result, Map<String, String> target) {
        // No entries are copied when either map is null, when both are the same map, or when sent
        // is empty. Otherwise each entry of sent overwrites the same key in target. For example,
        // sent {id=7, token=x} into target {id=1} gives {id=7, token=x}.
        if (sent == null || target == null || sent == target || sent.isEmpty()) {
            return false;
        }
        target.putAll(sent);
        return true;
    }
}
