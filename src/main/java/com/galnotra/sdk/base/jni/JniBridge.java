/*
 * getActivity reads the activity held by the shared LilithSDK instance. callSwitchFinished is
 * native, so calling it before the game's library provides it throws UnsatisfiedLinkError.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;

import java.lang.ref.SoftReference;

/**
 * 游戏原生层驱动的桥：游戏通过 JNI 创建桥并调用以下划线开头的方法，结果经 native 方法回传给游戏（由游戏的原生库实现）
 */
public class JniBridge {

    /**
     * 游戏持有桥后调用
     */
    public void _start() {
    }

    /**
     * 游戏请求切换或绑定账号
     */
    public void _switchOrBind() {
    }

    /**
     * SDK 所在的游戏界面，未恢复过时为 null
     */
    public Activity getActivity() {
        SoftReference<Activity> reference = LilithSDK.getInstance().getActivityReference();
        // The reference is soft, so get() can return null once the activity is collected, not only
        // before any resume.
        return reference == null ? null : reference.get();
    }

    /**
     * 切换账号结果回传游戏
     */
    public native void callSwitchFinished(boolean success, int errCode, String errMsg, int loginType, int authType,
                                          String appUid, String appToken);
}
