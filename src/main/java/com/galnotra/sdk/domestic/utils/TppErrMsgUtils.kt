/*
 * Turns a payment error code into a user-facing Chinese message for the current user. getTppErrMsg
 * gets AccountService lazily through injectOrNull and then picks text by code. Some codes also
 * branch on the user's age level, and a few read localized strings from SDKConfig.context. Any
 * unmatched code gets a generic message that embeds the code.
 */
package com.galnotra.sdk.domestic.utils

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.i18n.R
import com.galnotra.sdk.base.spi.injectOrNull

object TppErrMsgUtils {
    fun getTppErrMsg(errCode: Int): String {
        val accountService: AccountService? by injectOrNull()
        // Returns an empty string before the code is checked when no AccountService is injected or
        // no user is signed in, so even -2 gives "" in that state.
        val user = accountService?.currentUser ?: return ""
        var msg: String

        when (errCode) {
            50000001 -> {
                // Only ageLevel 2 and 3 have their own text; any other level, including unset
                // ones, falls to the general message.
                when (user.userInfo.ageLevel) {
                    2 -> msg =
                        "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您作为8周岁以上未满16周岁的用户每月充值金额累计不得超过200元人民币。"

                    3 -> msg =
                        "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您作为16周岁以上未满18周岁的用户每月充值金额累计不得超过400元人民币。"

                    else -> msg = "应监管部门要求，您本月累计充值金额已达上限。"
                }
            }

            50000002 -> {
                when (user.userInfo.ageLevel) {
                    2 -> msg =
                        "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您作为8周岁以上未满16周岁的用户单次充值金额不得超过50元人民币。"

                    3 -> msg =
                        "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您作为16周岁以上未满18周岁的用户单次充值金额不得超过100元人民币。"

                    else -> msg = "应监管部门要求，您本次的充值金额超过限额。"
                }
            }

            50000003 -> msg = "暂时无法充值，请联系客服处理(${errCode})。"
            50000007 -> msg =
                "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您作为未满8周岁的用户无法进行充值。"

            -2 -> msg = "网络连接失败,请检查网络设置"
            // If SDKConfig.context is null, this falls back to the same generic text as the else
            // branch.
            11506 -> msg = SDKConfig.context?.getString(R.string.lilith_sdk_account_no_permission)
                ?: "发生未知错误,请稍后重试,ErrorCode=$errCode"
            13024 -> msg = "当前支付存在风险，请联系客服。"
            13029 -> msg = "创建订单失败，请稍后再次尝试。"
            in 901 until 911, 1001, 1002 -> msg =
                "${SDKConfig.context?.getString(R.string.lilith_sdk_server_internal_error_new)}(${errCode})"

            20071 -> msg = "当前渠道充值功能暂时关闭。"
            else -> msg = "发生未知错误,请稍后重试,ErrorCode=$errCode"
        }
        return msg
    }

}
