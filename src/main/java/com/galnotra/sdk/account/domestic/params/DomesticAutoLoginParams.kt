package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

/**
 * 国内自动登录参数
 */
class DomesticAutoLoginParams : AutoLoginParams()
