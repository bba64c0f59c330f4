/*
 * Abstract base for login strategies. A start method (startLogin, startBind or startActionReAuth)
 * clears the shared extra-info bundle and records which of the three flows is running. It then
 * builds a fresh login-info map from the setLoginInfo values plus the login type's codes, and
 * hands that map to doPreLogin. A subclass runs its pre-login and reports through onLoginResult or
 * notifyPreLoginFinish. That method posts the listener callback to the main thread and continues
 * the flow: a login goes to LoginHandler, a re-auth goes to onActionReAuth, and a bind stops at
 * the callback. Instances come from createStrategy, which picks the subclass constructor by
 * reflection.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录的前置登录策略。构造方法优先使用带SDKContext的，并用反射调用；
 * 找不到时退回到不带SDKContext的构造方法。
 * 子类如果不需要SDKContext，就没必要实现带SDKContext的构造方法。
 */
public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {
    private static final String TAG = "BaseLoginStrategy";
    
    /**
     * Flow codes stored in mCurrentStrategyType. notifyPreLoginFinish branches on them to decide
     * what follows a successful or failed pre-login.
     */
    protected static final int TYPE_LOGIN = 1;
    protected static final int TYPE_BIND = 2;
    protected static final int TYPE_ACTION_REAUTH = 3;
    
    protected SDKContext mSDKContext;
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver = null;
    protected boolean mHandlePreLoginErr = true;
    /**
     * Cleared at the start of every flow, so anything a subclass stores here lasts only for the
     * current login, bind or re-auth. On a successful login it is also passed to
     * LoginHandler.login.
     */
    protected final Bundle mExtraInfo = new Bundle(); //用于保存一些临时数据。
    // 旧版子类使用的名字，指向同一份临时数据
    protected final Bundle bundle = mExtraInfo;
    protected final Bundle loginBundle = mExtraInfo;
    protected final Bundle loginInfo = mExtraInfo;
    // 旧版子类的错误提示开关：失败时是否由策略提示
    protected boolean showErrorToast = true;
    protected boolean showErrorOnFailure = true;
    protected boolean shouldShowErrorTip = true;
    /**
     * Static, so every strategy instance shares it and it holds the flow type of whichever
     * strategy started last. Decisions inside an instance use mCurrentStrategyType instead.
     */
    public static int mStrategyType;
    protected int mCurrentStrategyType;
    
    /**
     * 创建
     * @param context SDKContext
     * @param activity 需要绑定的Activity
     * @param loginType 登录方式
     * @param childClazz 子类的Class,通过反射来创建子类的实例。为null时返回null。
     * @param loginListener 预登录回调
     * @return 子类实例
     */
    public static BaseLoginStrategy createStrategy(SDKContext context, Activity activity, LoginType loginType, final Class<? extends BaseLoginStrategy> childClazz,
                                                   final PreLoginListener loginListener) {
        // A null class yields null rather than an exception, so callers have to check the result.
        if(childClazz == null) {
            return null;
        }
        try {
            // The four-argument constructor is tried first. getDeclaredConstructor throws when a
            // subclass declares only the older three-argument form, and the catch below then
            // retries with that form. setAccessible lets protected constructors, like the ones in
            // this class, be invoked.
            Constructor<? extends BaseLoginStrategy> constructor = childClazz.getDeclaredConstructor(SDKContext.class, Activity.class, LoginType.class, PreLoginListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context, activity, loginType, loginListener);
        } catch (Exception e) {
            // Any exception lands here, including one thrown inside the subclass constructor
            // itself. So a failing new-style constructor also falls back to the three-argument
            // one.
            LLog.i(TAG, "createStrategy(" + childClazz.getName() + ") with SDKContext not found. Use old constructor.");
            try {
                Constructor<? extends BaseLoginStrategy> constructor = childClazz.getDeclaredConstructor(Activity.class, LoginType.class, PreLoginListener.class);
                constructor.setAccessible(true);
                return constructor.newInstance(activity, loginType, loginListener);
            } catch (Exception e1) {
                // If neither constructor exists or can be invoked, the failure is only logged and
                // null is returned.
                LLog.w(TAG, "createStrategy:", e1);
                return null;
            }
        }
    }
    
    protected BaseLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType,listener);
    }

    /**
     * The three-argument constructor runs first, so mSDKContext is set after the base constructor.
     * Strategies built through the old constructor keep a null context.
     */
    protected BaseLoginStrategy(SDKContext context, Activity activity, LoginType loginType, PreLoginListener listener) {
        this(activity, loginType,listener);
        mSDKContext = context;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    protected final int getStrategyType() {
        return mCurrentStrategyType;
    }

    protected Map<String, String> mLoginInfo;
    /**
     * Stores the caller's map by reference. Each start method copies its entries into a fresh
     * HashMap, so later changes to this map affect only flows started afterwards.
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        mLoginInfo = loginInfo;
        return this;
    }

    /**
     * 需要知道登录账号的标识，可以用这个。
     * @return String 登录名字
     */
    public String getLoginName() {
        return null;
    }

    /**
     * 预登录 出错的时候，是否由strategy提示。
     * true：是      false:否    默认true
     */
    public BaseLoginStrategy setHandlePreLoginError(boolean bHandle) {
        mHandlePreLoginErr = bHandle;
        return this;
    }

    /**
     * Both methods are called from notifyPreLoginFinish through a main-looper Handler, so
     * implementations run on the main thread. The map is the one handed to notifyPreLoginFinish.
     */
    public interface PreLoginListener {
        void onSuccess(int code, Map<String, String> map, BaseLoginStrategy strategy);

        void onFail(int code, Map<String, String> map, BaseLoginStrategy strategy);
    }

    public interface ActionListener {
        void onResult(boolean bSuccess, int errCode, Bundle data);
    }

    /**
     * 旧版回调名，与 PreLoginListener 相同
     */
    public interface LoginCallback2 extends PreLoginListener {
    }

    /**
     * 旧版回调名，与 PreLoginListener 相同
     */
    public interface StrategyCallback extends PreLoginListener {
    }

    /**
     * 旧版回调：预登录成功即登录开始（onLoginStart、onLoginSuccess），失败时 onLoginFail；
     * 两种结果最后都有 onLoginFinish。只需覆盖用到的方法。
     */
    public interface LoginStateListener extends PreLoginListener {
        default void onLoginStart(int code, Map<String, String> map, BaseLoginStrategy strategy) {
        }

        default void onLoginSuccess(int code, Map<String, String> map, BaseLoginStrategy strategy) {
        }

        default void onLoginFail(int code, Map<String, String> map, BaseLoginStrategy strategy) {
        }

        default void onLoginFinish(int code, Map<String, String> map, BaseLoginStrategy strategy) {
        }

        /**
         * A pre-login success is reported as start, success and finish, in that order, so
         * onLoginFinish comes last.
         */
        @Override
        default void onSuccess(int code, Map<String, String> map, BaseLoginStrategy strategy) {
            onLoginStart(code, map, strategy);
            onLoginSuccess(code, map, strategy);
            onLoginFinish(code, map, strategy);
        }

        /**
         * A failure skips onLoginStart: only onLoginFail and then onLoginFinish run.
         */
        @Override
        default void onFail(int code, Map<String, String> map, BaseLoginStrategy strategy) {
            onLoginFail(code, map, strategy);
            onLoginFinish(code, map, strategy);
        }
    }

    /**
     * Does nothing and never calls the listener unless a subclass overrides it.
     */
    public void doAction(int action, Bundle inData, ActionListener listener) {}

    public void cancel() {}

    public final void startLogin() {
        startLogin(null);
    }
    
    /**
     * The caller's keys are copied into mExtraInfo after it is cleared, so they later reach
     * LoginHandler.login. The caller's Bundle object itself is not kept.
     */
    public final void startLogin(Bundle data) {
        mExtraInfo.clear();
        if(data != null) {
            mExtraInfo.putAll(data);
        }
        mStrategyType = mCurrentStrategyType = TYPE_LOGIN;
        
        Map<String, String> loginInfo = new HashMap<String, String>();
        
        // session_id is put before mLoginInfo is merged, so a session_id entry in mLoginInfo
        // overrides it. If data lacks the key, the map holds null under session_id.
        if(data != null) {
            loginInfo.put("session_id", data.getString("session_id"));
        }
        if(mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        // A code of -1 marks the value as absent, and that key is left out. Otherwise the number
        // is stored as a decimal string; for example, login type 5 gives type "5". These puts come
        // last, so they override type or auth_type entries from mLoginInfo.
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }

            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfo);
    }

    /**
     * 旧版入口：附加登录参数后登录
     */
    public final void startLogin(Bundle data, Map<String, String> params) {
        // params are merged over mLoginInfo into a new map that replaces mLoginInfo, so they
        // persist for later start calls too. A key in params wins over the same key from
        // setLoginInfo.
        if (params != null) {
            Map<String, String> loginInfo = new HashMap<>();
            if (mLoginInfo != null) {
                loginInfo.putAll(mLoginInfo);
            }
            loginInfo.putAll(params);
            mLoginInfo = loginInfo;
        }
        startLogin(data);
    }

    /**
     * 旧版入口：带会话号登录
     */
    public final void startThirdLogin(int sessionId) {
        Bundle data = new Bundle();
        // The int becomes its decimal string, for example 42 becomes "42", because startLogin
        // reads session_id with getString.
        data.putString("session_id", String.valueOf(sessionId));
        startLogin(data);
    }

    /**
     * 只做第三方授权（绑定用），预登录成功后不向服务器登录
     */
    public final void startBind() {
        // Unlike startLogin, this takes no bundle and adds no session_id. After a successful
        // pre-login, notifyPreLoginFinish neither logs in nor calls onActionReAuth for this type.
        mExtraInfo.clear();
        mStrategyType = mCurrentStrategyType = TYPE_BIND;
        Map<String, String> loginInfo = new HashMap<String, String>();
        if (mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfo);
    }

    public final void startActionReAuth(int action, Bundle actionData) {
        mExtraInfo.clear();
        mStrategyType = mCurrentStrategyType = TYPE_ACTION_REAUTH;
        // action_id and action_bundle are read back in notifyPreLoginFinish and passed to
        // onActionReAuth. When actionData is null, onActionReAuth receives a null bundle.
        mExtraInfo.putInt("action_id", action);
        if(actionData != null) {
            mExtraInfo.putBundle("action_bundle", actionData);
        }
        
        Map<String, String> loginInfo = new HashMap<String, String>();
        if(mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        if (mType != null) {
            if (mType.getLoginType() != -1) {
                loginInfo.put("type", "" + mType.getLoginType());
            }

            if (mType.getAuthType() != -1) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfo);
    }

    private void preLogin(Map<String, String> loginInfo) {
        // The observer is registered, with the argument 1, before doPreLogin runs, so activity
        // events during the pre-login reach it. This happens only if a subclass set one.
        if(mActivityLifeCycleObserver != null) {
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
        
        // With the default chain (doPreLogin, login, onLoginResult), notifyPreLoginFinish and
        // LoginHandler.login both run inside this call, before the trace log below is written.
        doPreLogin(loginInfo);

        // player_id is present only if mLoginInfo supplied it; otherwise the log shows null.
        LLog.reportTraceLog("begin_login", "login",
                "playerId="
                        + loginInfo.get("player_id")
                        + ",type="
                        + loginInfo.get("type"));
    }

    /**
     *
     * @param bSuccess   是否成功
     * @param code       错误码
     * @param loginInfo  登录信息，回传给BaseLoginStrategy.PreLoginListener
     */
    protected void notifyPreLoginFinish(final boolean bSuccess, final int code, final Map<String, String> loginInfo) {
        // A main-looper Handler is made on each call, so this method can be entered from any
        // thread while the listener callbacks still run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // Only the listener call is posted. The follow-up step below runs synchronously on the
        // caller's thread, so it is not ordered after the listener callback.
        if (bSuccess) {
            if(mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(code, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            if(mCurrentStrategyType == TYPE_LOGIN) {
                HandlerFactory.get(LoginHandler.class).login(mSDKContext, loginInfo, mExtraInfo);
            } else if(mCurrentStrategyType == TYPE_ACTION_REAUTH) {
                // Success reaches onActionReAuth with error code 0.
                onActionReAuth(true, 0, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
            }
        } else {
            if(mType != null) {
                LLog.reportTraceDebugLog(mType.name(), "pre login failed, strategy type = "+ mCurrentStrategyType + ", errcode = " + code);
            }
            if(mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(code, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // Only a re-auth has a failure follow-up; a failed login or bind ends with the
            // listener callback.
            if(mCurrentStrategyType == TYPE_ACTION_REAUTH) {
                onActionReAuth(false, code, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
            }
        }
    }
    
    /**
     * 旧版子类没有单独的预登录，直接用 login 校验登录参数
     */
    protected void doPreLogin(Map<String, String> loginInfo) {
        // The default pre-login does no checks. It goes through login and onLoginResult straight
        // to a successful notifyPreLoginFinish, passing the same map.
        login(loginInfo);
    }

    /**
     * 旧版入口：校验登录参数，结果交给 onLoginResult
     */
    public void login(Map<String, String> params) {
        // Accepts every map: it reports success with code 0 and passes params on unchanged.
        onLoginResult(true, 0, params);
    }

    /**
     * 旧版结果出口，即预登录结束
     */
    public void onLoginResult(boolean isSuccess, int code, Map<String, String> result) {
        notifyPreLoginFinish(isSuccess, code, result);
    }

    /**
     * 旧版登录界面：策略自带的按钮与控件，默认没有
     */
    public View getLoginButton(int factor) {
        return null;
    }

    public View findView(int id) {
        return null;
    }

    protected void onActionReAuth(boolean bSuccess, int errCode, int action, Bundle actionInfo) {
        
    }
    
    /**
     * The user_extra bundle is created lazily inside mExtraInfo, so it is discarded whenever a
     * start method clears mExtraInfo. Repeated calls within one flow return the same Bundle.
     */
    protected Bundle getUserExtra() {
        Bundle extra = null;
        if(mExtraInfo.containsKey("user_extra")) {
            extra = mExtraInfo.getBundle("user_extra");
        } else {
            extra = new Bundle();
            mExtraInfo.putBundle("user_extra", extra);
        }
        return extra;
    }

    protected void putUserExtra(String key, String value) {
        // Null or empty keys are ignored; a null value is still stored.
        if(TextUtils.isEmpty(key)) {
            return;
        }
        Bundle extra = getUserExtra();
        extra.putString(key, value);
    }

    /**
     * @return 初始的logininfo
     */
    public Map<String, String> getLoginInfo() {
        // After startLogin(Bundle, Map) with params, this is the merged copy, not the map given to
        // setLoginInfo.
        return mLoginInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
