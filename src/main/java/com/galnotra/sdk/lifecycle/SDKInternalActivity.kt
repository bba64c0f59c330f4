package com.galnotra.sdk.lifecycle

/**
 * SDK 自己的页面实现此接口，[SDKUIState.finishAllSdkActivities] 只关闭这些页面
 */
interface SDKInternalActivity
