package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

/**
 * 海外自动登录参数
 */
class AbroadAutoLoginParams : AutoLoginParams()
