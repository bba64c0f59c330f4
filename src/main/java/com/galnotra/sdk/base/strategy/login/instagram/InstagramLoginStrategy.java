/*
 * Handles Instagram sharing, not login: the login hooks doPreLogin and notifyPreLoginFinish have
 * empty bodies, and getLoginName returns a fixed label. doAction stores the caller's listener and
 * sends action types 10 to 13 to share. share reads paths and text from the Bundle, checks that
 * the files needed for the chosen upload type are present, and calls the InstagramShareHelper
 * singleton. Each outcome is reported once to the stored listener: true with 0 on success, false
 * with -1 otherwise.
 */
package com.galnotra.sdk.base.strategy.login.instagram;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class InstagramLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "InstagramLoginStrategy";

    /**
     * Overwritten by each doAction call; share reports only through this field, so it holds the
     * listener of the latest action.
     */
    private ActionListener mActionListener;

    protected InstagramLoginStrategy(Activity activity, LoginType loginType, PreLoginListener
            listener) {
        super(activity, loginType, listener);
    }

    @Override
    public String getLoginName() {
        return "Instagram";
    }

    @Override
    protected void doPreLogin(Map<String, String> params) {

    }

    @Override
    public void doAction(int actionType, Bundle extra, ActionListener listener) {
        mActionListener = listener;
        switch (actionType) {
            // All four action types share the same way; the type only reaches the helper as
            // shareType for feed uploads.
            case 10:
            case 11:
            case 12:
            case 13:
                share(actionType, extra);
                break;
            default:
                // An unrecognized action type is answered at once with false and -1.
                if (listener != null) {
                    listener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void share(int shareType, Bundle extraInfo) {
        // getInt returns 0 when the key is absent; 0 passes both checks below and lands in the
        // default branch, which reports false with -1.
        int uploadType = extraInfo.getInt("ins_share_type");
        String textValue = extraInfo.getString("share_text");
        final String filePath = extraInfo.getString("share_file_path");
        final String backFile = extraInfo.getString("share_background_file_path");
        final String frontFile = extraInfo.getString("share_stick_file_path");
        // 1: feed share, 2: stories share
        if (uploadType == 1 && TextUtils.isEmpty(filePath)) {
            // A feed upload (type 1) needs a file path; a stories upload (type 2) needs both the
            // background and the sticker file, or the call fails with -1.
            mActionListener.onResult(false, -1, null);
            return;
        }
        else if (uploadType == 2
                && (TextUtils.isEmpty(backFile) || TextUtils.isEmpty(frontFile))) {
            mActionListener.onResult(false, -1, null);
            return;
        }

        switch (uploadType) {
            case 1:
                // The feed share passes the action type and the text; the stories share below uses
                // neither.
                boolean result = InstagramShareHelper.getInstance().shareWithInstagram
                        (getActivity(), shareType, textValue, filePath);
                if (result) {
                    mActionListener.onResult(true, 0, null);
                }
                else {
                    mActionListener.onResult(false, -1, null);
                }
                break;
            case 2:
                boolean sResult = InstagramShareHelper.getInstance().shareStories(getActivity(),
                        backFile, frontFile);
                if (sResult) {
                    mActionListener.onResult(true, 0, null);
                }
                else {
                    mActionListener.onResult(false, -1, null);
                }
                break;
            default:
                // Reached for any upload type other than 1 or 2, for example 0 when
                // "ins_share_type" is missing.
                mActionListener.onResult(false, -1, null);
                break;
        }

    }

    /**
     * Empty, so nothing reaches the base class or its listener through this path.
     */
    @Override
    protected void notifyPreLoginFinish(boolean bSuccess, int errCode, Map<String, String> errMap) {

    }

}
