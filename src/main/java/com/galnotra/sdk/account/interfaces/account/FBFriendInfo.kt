package com.galnotra.sdk.account.interfaces.account

/**
 * Facebook 好友中已经玩过本游戏的账号
 */
data class FBFriendInfo(val appId: String?, val appUid: String?)
