/*
 * Fetches the third-party accounts bound to the last auto-login user and reports the outcome as a
 * broadcast, not a return value. queryThirdInfo asks AccountInfoManager for third-party info, and
 * the callback converts each binding into a ThirdSocialUserInfo. The missing-user case and each
 * outcome the callback recognizes end in sendResultBroadcast, which tags the intent with type 48
 * and addresses it to the host application's package.
 */
package com.galnotra.sdk.base.manager;

import android.content.Intent;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.account.AccountInfo;
import com.galnotra.sdk.base.account.AccountInfoCallback;
import com.galnotra.sdk.base.account.AccountInfoManager;
import com.galnotra.sdk.base.account.AccountSearchType;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.ThirdSocialUserInfo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 第三方userInfo获取类，获取第三方账号关联的头像、名称、邮箱等信息
 */
public class QueryThirdUserInfoManager {

    private static final String TAG = "ThirdUserInfoManager";

    public void queryThirdInfo(){
        // With no stored user the lookup is not attempted; a failure with code -3 and no list is
        // broadcast at once.
        if(AutoLoginUtil.INSTANCE.getLastAutoLoginUser() == null){
            LLog.w(TAG, "user is null");
            sendResultBroadcast(false,-3,null);
            return;
        }

        //获取第三方信息
        AccountInfoManager.INSTANCE.getAccountInfo(AutoLoginUtil.INSTANCE.getLastAutoLoginUser(),
                AccountSearchType.SEARCH_THIRD_PARTY_INFO,
                new AccountInfoCallback() {
            @Override
            public void onResult(final boolean success, int errCode, final AccountInfo accountInfo) {
                try {
                    LLog.d(TAG, "onResult success=" + success + ", errCode=" + errCode +
                            ", accountInfo=" + accountInfo);
                    // Three outcomes. Success with data broadcasts code 0 and the list. Success
                    // without an AccountInfo broadcasts -12. Failure forwards the callback's
                    // errCode. A success whose binding list is null still broadcasts an empty
                    // list, not null.
                    if (success){
                        if (accountInfo != null) {//返回数据正确
                            List<AccountInfo.ThirdBindingsInfo> list = accountInfo.getThirdBindings();
                            List<ThirdSocialUserInfo> thirdUserInfoList = new ArrayList<>();

                            if(list != null){
                                // Each binding maps one-to-one to a ThirdSocialUserInfo in the
                                // same order, so two bindings give a two-element list.
                                for (AccountInfo.ThirdBindingsInfo info : list) {
                                    ThirdSocialUserInfo thirdUserInfo = new ThirdSocialUserInfo(info.getAvatar(),
                                            info.getName(), info.getEmail(), info.getType());
                                    LLog.d(TAG, "thirdUserInfo=" + thirdUserInfo);
                                    thirdUserInfoList.add(thirdUserInfo);
                                }
                            }
                            sendResultBroadcast(true,0,thirdUserInfoList);
                        }else{
                            sendResultBroadcast(false,-12,null);
                        }
                    }else{
                        sendResultBroadcast(false,errCode,null);
                    }
                } catch (Exception e) {
                    // An exception while building or sending the result is only logged, so in that
                    // case no broadcast is sent.
                    LLog.e(TAG, "onResult error", e);
                }
            }
        });
    }

    /**
     * Receivers read the outcome from the "success" and "third_userinfo_list" extras. The list is
     * cast to Serializable so it can go in as an extra; the cast holds for the ArrayList built in
     * the callback and for null, which every failure path passes.
     */
    private void sendResultBroadcast(boolean result,int errCode,List<ThirdSocialUserInfo> thirdUserInfoList) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().
                getApplicationContext()));
        intent.setPackage(SDKRuntime.getInstance().getApplicationContext().getPackageName());
        intent.putExtra("type", 48);
        intent.putExtra("success", result);
        intent.putExtra("", errCode);
        intent.putExtra("third_userinfo_list",(Serializable)thirdUserInfoList);
        SDKRuntime.getInstance().sendBroadcast(intent);
    }
}
