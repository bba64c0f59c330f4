/*
 * Coordinates Android runtime permission requests through one shared instance. checkPermission
 * sorts the denied permissions using a "requested" flag kept in the "permissions"
 * SharedPreferences and the system rationale flag. It then either asks the system, with a tips
 * popup at the top of the screen, or builds an all-denied or all-granted result itself. The host
 * activity must pass its own onRequestPermissionsResult to this class. That call sets the flag,
 * closes the popup and sends the result to handlePermissionResult. A denial from there leads to a
 * retry dialog or to a snackbar linking to app settings; grants and empty results go straight to
 * the stored callback.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.common.web.CommonUtil;

public class PermissionCheck {
    private static final String TAG = "PermissionCheck";
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2001;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 2003;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT = 2006;

    /**
     * Holds at most one tips popup. showTips replaces it, and onRequestPermissionsResult dismisses
     * it when the system answers.
     */
    private PopupWindow popupWindow;
    /**
     * Every checkPermission call overwrites this, even one that returns early. A second check made
     * before the first result arrives therefore sends the first result to the newer callback.
     */
    private PermissionCallback callback;

    private static final PermissionCheck INSTANCE = new PermissionCheck();
    /**
     * Read only by showTips to place the popup. Nothing in this class assigns these values, so
     * they stay 0 until set from outside.
     */
    public static int currentOrientation;
    public static int height;

    private PermissionCheck(){

    }

    public static PermissionCheck getInstance(){
        return INSTANCE;
    }

    /**
     * The popup is posted through Async.runOnUiThread while the system request is made directly,
     * so both appear together. The popup stays until the result comes back.
     */
    private void requestPermissions(final Activity activity, int requestCode, @NonNull Set<String> permissions){
        Log.d(TAG, "request permissions");
        showTips(activity, requestCode, permissions);
        activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    private void showTips(final Activity activity, int requestCode, @NonNull Set<String> permissions){
        Async.runOnUiThread(()->{
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            popupWindow = new PopupWindow(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.activity_tips, null);
            LinearLayout llLayout = view.findViewById(R.id.ll_permission_tips);
            // On this early return the new popupWindow is kept but never shown.
            if (llLayout == null){
                return;
            }

            int margin = 0;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llLayout.getLayoutParams();
            // With currentOrientation 0 and height 80, the tips layout gets 80px left and right
            // margins and the popup sits 10px below the top. With any other orientation the
            // margins are unchanged and the popup sits 80px down.
            if (currentOrientation == 0){
                params.leftMargin = height;
                params.rightMargin = height;
                margin = 10;
            } else {
                margin = height;
            }
            llLayout.setLayoutParams(params);

            // 设置popupWindow宽度，高度，视图
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setElevation(4);
            // A colour of 0 gives a fully transparent background, so only the inflated layout is
            // visible.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(false);

            popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.TOP, 0, margin);

        });
    }

    public void checkPermission(final Activity activity, int requestCode, String[] permissions, PermissionCallback callback){
        Log.d(TAG, "checkPermission");
        this.callback = callback;
        // No result reaches the callback on this early return, although the callback has already
        // been stored.
        if (permissions == null || permissions.length == 0 || activity == null){
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE);
        // Stays false until the first onRequestPermissionsResult on this device. It covers every
        // permission, not one at a time.
        boolean requested = preferences.getBoolean("requested", false);

        Log.d(TAG, "requested = " + requested);
        Set<String> requestPermissions = new HashSet<>();
        Set<String> deniedAndShowPermissions = new HashSet<>();
        for (String permission : permissions) {
            // A denied permission that was never requested is always requested. Once requested, it
            // is asked for again only if the system would show a rationale; otherwise it is put
            // aside as one the system will not prompt for.
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                if (requested) {
                    boolean show = activity.shouldShowRequestPermissionRationale(permission);
                    Log.d(TAG, "shouldShowRequestPermissionRationale " + show);
                    if (show){
                        requestPermissions.add(permission);
                    } else {
                        deniedAndShowPermissions.add(permission);
                    }
                } else {
                    requestPermissions.add(permission);
                }
            }
        }

        // Only denied, requestable permissions go to the system. If none are requestable, the
        // synthetic result covers the whole input array. For example, with A granted and B set
        // aside, the result is [DENIED, DENIED]. With shouldShow false, that result leads to the
        // snackbar path.
        if (!requestPermissions.isEmpty()) {
            requestPermissions(activity, requestCode, requestPermissions);
        } else if (!deniedAndShowPermissions.isEmpty()) {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i ++){
                grantResults[i] = PackageManager.PERMISSION_DENIED;
            }
            handlePermissionResult(activity, requestCode, permissions, grantResults, false);
        } else {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i ++){
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            handlePermissionResult(activity, requestCode, permissions, grantResults, false);
        }

    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){

        // Only the first permission's rationale state decides whether the retry dialog or the
        // snackbar follows a denial.
        boolean shouldShow = permissions.length > 0 && activity.shouldShowRequestPermissionRationale(permissions[0]);
        for (String permission : permissions){
            Log.d(TAG, "onRequest " + shouldShow + ", " + permission);
        }

        SharedPreferences preferences = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("requested", true).apply();

        Async.runOnUiThread(()->{
            try {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                handlePermissionResult(activity, requestCode, permissions, grantResults, shouldShow);
            } catch (Exception e){
                e.printStackTrace();
            }
        });

    }

    /**
     * Only grantResults[0] is checked. An empty array, which arrives when the request is
     * interrupted, is passed to the callback unchanged.
     */
    private void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean shouldShow) {
        Async.runOnUiThread(()->{
            if (grantResults.length == 0){
                if (callback != null) {
                    callback.onRequestPermissionsResult(requestCode, grantResults);
                }
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // The same requestCode is passed as both the error code and the retry code.
                    showSnackBarOrRequest(activity, requestCode, shouldShow, requestCode, permissions, callback);
                } else {
                    if (callback != null) {
                        callback.onRequestPermissionsResult(requestCode, grantResults);
                    }
                }
            }
        });
    }

    /**
     * Opens this app's system details page. The return comes back through the activity's
     * onActivityResult with requestCode.
     */
    public void gotoSettings(Activity activity, int requestCode){
        Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When shouldShow is true, the dialog waits for the user's choice. Otherwise the callback gets
     * an all-denied result right away, before the snackbar offers the settings shortcut.
     */
    public void showSnackBarOrRequest(Activity activity, int requestCode, boolean shouldShow,
                                      int retryRequest, String[] permissions, PermissionCallback callback)
    {
        String text = CommonUtil.getRequestStoragePermissionHint(activity);
        if (shouldShow){
            showPermissionDialog(activity, requestCode, retryRequest, permissions, callback);
        } else {
            callError(requestCode, permissions, callback);
            showSnackBar(activity, retryRequest, text);
        }
    }

    public void showPermissionDialog(Activity activity, int error, final int retryRequest, final String[] permissions,
                                     final PermissionCallback callback){
        final int js_error = error;
        // 提示对话框，不同意则直接返回结果
        String text = CommonUtil.getRequestStoragePermissionHint(activity);
        // The dialog cannot be cancelled or dismissed by touching outside, so one of the two
        // buttons must be pressed. OK runs checkPermission again, which re-sorts the permissions.
        // Cancel reports all-denied under the error code.
        AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(R.string.lilithchat_sdk_ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    getInstance().checkPermission(activity, retryRequest, permissions, callback);
                })
                .setNegativeButton(R.string.lilithchat_sdk_cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    callError(js_error, permissions, callback);
                }).create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // Runs after show, on the window the dialog now has.
        setDialogPosition(activity, mAlertDialog);
    }

    private static void callError(int requestCode, String[] permissions, PermissionCallback callback) {
        // Builds one DENIED entry per permission, so three permissions give [DENIED, DENIED,
        // DENIED].
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i ++){
            grantResults[i] = PackageManager.PERMISSION_DENIED;
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    private void setDialogPosition(Activity activity, AlertDialog dialog){
        try{
            //对话框的窗口
            Window dialogWindow = dialog.getWindow();
            //屏幕（窗口）的宽度
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            //设置对话框的大小
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

            // The dialog takes 90% of the display width, so a 1080px display gives 972px. The
            // result is truncated to an int.
            layoutParams.width = (int)(display.getWidth()*0.9);
            layoutParams.gravity = Gravity.CENTER;//居中
            dialogWindow.setAttributes(layoutParams);
        } catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }


    private void showSnackBar(Activity activity, int requestCode, String text){
        // The action passes requestCode on to gotoSettings, so returning from settings reports
        // that same code.
        final Snackbar snackbar = Utils.makeSnackbar(activity, text)
                .setAction(R.string.lilithchat_sdk_settings, view -> gotoSettings(activity, requestCode))
                .setActionTextColor(activity.getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));

        // Changing snackbar background color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(activity.getResources().getColor(R.color.lilithchat_sdk_color_65));

        snackbar.show();
    }

    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, int[] grantResults);
    }
}
