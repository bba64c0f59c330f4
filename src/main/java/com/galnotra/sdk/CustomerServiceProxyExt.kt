/*
 * Kotlin extension that opens the customer service page, passing the scene string as the page's
 * extra info.
 */
@file:JvmName("CustomerServiceProxyExt")

package com.galnotra.sdk

/**
 * SDK 自己打开客服页面（例如注销账号、登录被封禁），[scene] 作为附加信息交给客服
 */
fun CustomerServiceProxy.startCustomerServiceBySdk(scene: String) {
    showCustomerServicePage(scene)
}
