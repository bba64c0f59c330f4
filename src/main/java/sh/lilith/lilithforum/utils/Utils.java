/*
 * Keeps track of one app-wide indefinite snackbar and replaces or dismisses it on request. Also
 * turns a string's MD5 digest into lowercase hex.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;

public class Utils {

    /**
     * The most recent snackbar from makeSnackbar. A new one always dismisses the old first, so at
     * most one is tracked.
     */
    private static Snackbar sLastSnackBar = null;
    public static Snackbar makeSnackbar(Activity activity, String message) {
        dismissCurrentSnackbar();
        // LENGTH_INDEFINITE keeps it up until the user taps it, an action closes it, or another
        // snackbar replaces it.
        Snackbar snackbar = Snackbar.make(activity.findViewById(
                Window.ID_ANDROID_CONTENT), message, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(
                com.google.android.material.R.id.snackbar_text);
        tv.setMaxLines(3);
        snackbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCurrentSnackbar();
            }
        });
        // Asks for a fresh layout and redraw once the snackbar is on screen.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                super.onShown(sb);
                View view = sb.getView();
                view.requestLayout();
                view.invalidate();
            }
        });
        sLastSnackBar = snackbar;
        return snackbar;
    }

    public static void dismissCurrentSnackbar() {
        // Only a showing or queued snackbar is dismissed, but the reference is cleared either way.
        if (sLastSnackBar != null && sLastSnackBar.isShownOrQueued()) {
            sLastSnackBar.dismiss();
        }
        sLastSnackBar = null;
    }


    public static String getMD5(String content){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset. A null content throws inside the try, and the
            // catch below returns "".
            byte[] bytes = digest.digest(content.getBytes());
            return bytesToHex(bytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so -1 becomes 255 and is written "ff". A value under 16, such as
            // 10, gets a leading zero and is written "0a". Every byte yields two characters, so an
            // MD5 digest gives 32.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }
}
