package com.galnotra.sdk.account.ui

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity

/**
 * VIP page (web), opened by LilithVip with the page's WebViewParams under "extra_params".
 */
class LilithVipV2Activity : SDKFullScreenWebActivity()
