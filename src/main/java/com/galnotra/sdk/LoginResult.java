package com.galnotra.sdk;

/**
 * 旧版自动登录页的登录结果（即观察它的 LoginObserver）：结果到达时交给页面的 handleLoginResult
 */
public interface LoginResult {
}
