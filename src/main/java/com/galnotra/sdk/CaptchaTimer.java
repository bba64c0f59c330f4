/*
 * Shared 60-second resend countdown, stored as an end time on the elapsed-realtime clock. It keeps
 * running while no screen is shown and is not affected by changes to the wall clock. Every start
 * alias sets the end to now plus 60 s, and every stop alias sets it to 0.
 */
package com.galnotra.sdk;

import android.os.SystemClock;

/**
 * 旧版验证码重发倒计时（60 秒），各界面共用一个；界面按剩余时间刷新“重新发送”。
 * 各界面用不同的方法名（及短名 e/a/b/c/d）做同样的操作。
 */
public class CaptchaTimer {

    public static final long COUNTDOWN_MILLIS = 60_000L;

    private static final CaptchaTimer INSTANCE = new CaptchaTimer();

    /**
     * 0 means stopped. getRemainingMillis then returns 0, because the current elapsed time is
     * never below it.
     */
    private long endAt;

    public static CaptchaTimer getInstance() {
        return INSTANCE;
    }

    public static CaptchaTimer e() {
        return INSTANCE;
    }

    public synchronized long getRemainingMillis() {
        // Example: started at 1000 ms and read at 21000 ms gives 40000. Read after 61000 ms it
        // gives 0, never a negative value.
        return Math.max(0, endAt - SystemClock.elapsedRealtime());
    }

    public long a() {
        return getRemainingMillis();
    }

    /**
     * 开始（或重新开始）倒计时
     */
    public synchronized void start() {
        endAt = SystemClock.elapsedRealtime() + COUNTDOWN_MILLIS;
    }

    public void b() {
        start();
    }

    public void startCountdown() {
        start();
    }

    public void c() {
        start();
    }

    public void startInitialCountdown() {
        start();
    }

    /**
     * 发送中锁住重发，直到发送结果到达
     */
    public void lock() {
        start();
    }

    /**
     * 验证码已发出：倒计时继续
     */
    public void markLimited() {
        start();
    }

    /**
     * 停止倒计时，可立即重发
     */
    public synchronized void stop() {
        endAt = 0;
    }

    public void stopCountdown() {
        stop();
    }

    public void cancelCountdown() {
        stop();
    }

    public void d() {
        stop();
    }

    public void reset() {
        stop();
    }

    public void markFinished() {
        stop();
    }
}
