/*
 * Strategy whose only handled work is sharing through DiscordShareHelper. doAction routes action
 * codes 10 to 13 to share, which reports through the last ActionListener passed in. Any other code
 * is answered with failure.
 */
package com.galnotra.sdk.base.strategy.login.discord;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class DiscordLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "DiscordLoginStrategy";

    /**
     * Replaced on each doAction call, so a share result goes to the listener of the most recent
     * action.
     */
    private ActionListener mActionListener;

    protected DiscordLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {

    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int code, final Map<String, String> loginInfo) {

    }

    @Override
    public String getLoginName() {
        return "Discord";
    }

    @Override
    public void doAction(int action, Bundle inData, ActionListener listener) {
        mActionListener = listener;
        switch (action) {
            // 分享类的操作
            case 10:
            case 11:
            case 12:
            case 13:
                share(action, inData);
                break;
            default:
                // An unsupported action fails at once with code -1 and no data.
                if (listener != null) {
                    listener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void share(int action, Bundle inData) {
        String shareText = inData.getString("share_text");
        String shareFilePath = inData.getString("share_file_path");
        // A share needs a file path; text alone fails with -1 before the helper is called.
        if (TextUtils.isEmpty(shareFilePath)) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }
        boolean shared = DiscordShareHelper.getInstance().shareWithDiscord(getActivity(), action, shareText, shareFilePath);
        if (mActionListener == null) {
            return;
        }
        // The helper's boolean becomes the result: true gives (true, 0) and false gives (false,
        // -1).
        if (shared) {
            mActionListener.onResult(true, 0, null);
        } else {
            mActionListener.onResult(false, -1, null);
        }

    }

}
