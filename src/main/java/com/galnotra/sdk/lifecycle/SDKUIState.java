/*
 * Keeps a process-wide record of live activities, the most recently resumed one and the game's
 * main activity. Once the class is registered with the application, lifecycle callbacks add
 * activities on creation, mark the top one on resume and drop them on destruction. The list holds
 * weak references, so it does not keep a destroyed activity alive. getTopActivity falls back from
 * the resumed activity to the newest live one, then to the game activity. List access is
 * synchronized on the instance, while the game activity lives in an observable StateFlow.
 */
package com.galnotra.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 界面状态：游戏 Activity、当前最上层 Activity 以及打开着的 SDK 页面（{@link SDKInternalActivity}）。
 * {@link #register(Application)} 之后通过 ActivityLifecycleCallbacks 自动跟踪。
 */
public class SDKUIState implements Application.ActivityLifecycleCallbacks {

    public static final SDKUIState instance = new SDKUIState();

    /**
     * Lets Kotlin-style callers write SDKUIState.Companion.getInstance(), which returns the same
     * single instance.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public SDKUIState getInstance() {
            return instance;
        }
    }

    public static SDKUIState getInstance() {
        return instance;
    }

    /**
     * Unlike the tracked list, this holds the game activity strongly. onActivityDestroyed clears
     * it when that activity is destroyed.
     */
    private final MutableStateFlow<Activity> mGameActivity = StateFlowKt.MutableStateFlow(null);

    /** 已创建、未销毁的 Activity，按创建顺序 */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    /**
     * Set on every resume and cleared when that activity is destroyed. It may point at a finishing
     * activity, which getTopActivity skips.
     */
    private WeakReference<Activity> mTopActivity;

    private Application mApplication;

    private SDKUIState() {
    }

    public synchronized void register(Application application) {
        // Registering the same application again is ignored. A different application replaces the
        // earlier registration, so callbacks are not delivered twice.
        if (application == null || mApplication == application) {
            return;
        }
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        // Activities created before this call are unknown, apart from one passed to
        // setGameActivity.
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getGameActivity() {
        return mGameActivity.getValue();
    }

    public void setGameActivity(Activity activity) {
        mGameActivity.setValue(activity);
        if (activity != null) {
            // Covers a game activity created before register; track ignores an activity already
            // listed.
            track(activity);
        }
    }

    public StateFlow<Activity> getGameActivityState() {
        return mGameActivity;
    }

    /**
     * 最近一次 resume 的、未结束的 Activity；没有时返回游戏 Activity
     */
    public synchronized Activity getTopActivity() {
        // A resumed activity that is finishing, such as an SDK page closing, is skipped. The
        // newest unfinished activity in creation order is returned instead.
        Activity top = mTopActivity != null ? mTopActivity.get() : null;
        if (top != null && !top.isFinishing()) {
            return top;
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        // May return null, or a finishing game activity, when no other activity is live.
        return getGameActivity();
    }

    /**
     * 关闭所有打开着的 SDK 页面
     */
    public void finishAllSdkActivities() {
        // Iterates a copy taken under the lock, so the list can change while pages finish. Only
        // SDKInternalActivity instances are finished; the game activity stays open.
        for (Activity activity : snapshot()) {
            if (activity instanceof SDKInternalActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭游戏 Activity 之上的 SDK 页面，回到游戏。
     *
     * @return 游戏 Activity 仍然可用时为 true
     */
    public boolean returnToGameActivity() {
        Activity game = getGameActivity();
        // Without a usable game activity nothing is finished and false is returned.
        if (game == null || game.isFinishing() || game.isDestroyed()) {
            return false;
        }
        finishAllSdkActivities();
        // Finishing is asynchronous, so the SDK pages may still be closing when this returns true.
        return true;
    }

    private synchronized List<Activity> snapshot() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : mActivities) {
            Activity a = ref.get();
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    private synchronized void track(Activity activity) {
        // Compares by identity, so an activity that is both created and set as the game activity
        // is listed once.
        for (WeakReference<Activity> ref : mActivities) {
            if (ref.get() == activity) {
                return;
            }
        }
        mActivities.add(new WeakReference<>(activity));
    }

    private synchronized void untrack(Activity activity) {
        // Walking backward keeps index-based removal correct, and cleared references are pruned in
        // the same pass.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null || a == activity) {
                mActivities.remove(i);
            }
        }
        if (mTopActivity != null && mTopActivity.get() == activity) {
            mTopActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        track(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // The newest resume wins, and pause does not clear it, so it can name an activity that is
        // no longer in front.
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        untrack(activity);
        // Clearing the game activity emits null to StateFlow collectors.
        if (mGameActivity.getValue() == activity) {
            mGameActivity.setValue(null);
        }
    }
}
