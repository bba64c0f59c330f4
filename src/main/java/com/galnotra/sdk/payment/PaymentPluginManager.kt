/*
 * Keeps a registry from each PayType to a payment strategy class and builds strategies on demand,
 * gated by whether the current config enables that pay type. Registration by class name checks the
 * config first, and the class overload checks that the class is a BasePayStrategy. getPayStrategy
 * needs a prior setSDKContext and a non-null activity, re-checks the config, and hands the
 * registered class to BasePayStrategy.createStrategy.
 */
package com.galnotra.sdk.payment

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import java.util.HashMap

class PaymentPluginManager private constructor() : PaymentService {

    /**
     * Holds at most one strategy class per pay type; a later put for the same type replaces the
     * earlier one.
     */
    private val sPayMap: MutableMap<PayType, Class<out BasePayStrategy>> = HashMap()
    private var mSDKContext: SDKContext? = null

    fun setSDKContext(sdkContext: SDKContext?) {
        mSDKContext = sdkContext
    }

    /**
     * put pay dynamically
     */
    fun put(type: PayType, className: String) {
        if (isPayValid(type)) {
            try {
                // The cast is unchecked because of type erasure, so a class that is not a strategy
                // gets through here and is then dropped by the check in the other overload.
                val clazz = Class.forName(className) as Class<out BasePayStrategy>
                put(type, clazz)
            } catch (e: ClassNotFoundException) {
                // A missing class is only logged, so a pay type whose module is absent simply
                // stays unregistered.
                LLog.d(TAG, "there is no $className")
            }
        }
    }

    /**
     * put pay dynamically
     */
    fun put(type: PayType, clazz: Class<out BasePayStrategy>) {
        // Unlike the name-based overload, this one does not consult isPayValid, so it can register
        // a type the config has turned off; getPayStrategy still refuses such a type.
        if (BasePayStrategy::class.java.isAssignableFrom(clazz)) {
            sPayMap[type] = clazz
        }
    }

    /**
     * 动态获取支付策略
     * @param activity activity
     * @param payType PayType
     * @param listener PayListener?
     * @return BasePayStrategy?
     */
    fun getPayStrategy(
        activity: Activity?,
        payType: PayType,
        listener: BasePayStrategy.PayListener?
    ): BasePayStrategy? {
        // Copied to a local so the null check and the later use see the same value even if
        // setSDKContext runs in between.
        val tempContext = mSDKContext

        if(activity != null && tempContext != null) {
            // The config is checked again at call time, so a registered type still yields null
            // once its switch is off.
            if(!isPayValid(payType)) {
                LLog.e(TAG, "getPayStrategy: payType is invalid")
                return null
            }

            val clazz = sPayMap[payType]

            return if (clazz != null && BasePayStrategy::class.java.isAssignableFrom(clazz)) {
                BasePayStrategy.createStrategy(tempContext, activity, payType, clazz, listener)
            } else {
                null
            }
        } else {
            LLog.e(TAG, "getPayStrategy: activity or sdkContext is null")
            return null
        }
    }

    /**
     * Reports only whether a strategy class is registered and ignores the config switches that
     * isPayValid reads.
     */
    fun isModuleValid(payType: PayType): Boolean {
        val clazz = sPayMap[payType]
        return clazz != null && BasePayStrategy::class.java.isAssignableFrom(clazz)
    }

    /**
     * Reads the config afresh on each call, and every switch lookup defaults to false, so an unset
     * switch disables that type.
     */
    override fun isPayValid(payType: PayType): Boolean {
        val switchConfig = SDKConfig.getReadOnlyConfigBundle()
        val configInfo = SDKConfig.getConfigParams()

        /**
         * 根据不同的支付类型进行不同的判断
         */
        return when (payType) {
            PayType.TYPE_GOOGLE -> {
                switchConfig.getBoolean("lilith_sdk_switch_p_g", false)
            }

            // Both WeChat types need the switch and a non-empty app id; TextUtils.isEmpty accepts
            // a whitespace-only id, unlike the isNullOrBlank checks below.
            PayType.TYPE_WECHAT, PayType.TYPE_WECHAT_SCAN -> {
                (
                switchConfig.getBoolean("lilith_sdk_switch_p_wt", false) && checkParam(
                    configInfo.wechatAppId
                ))
            }

            PayType.TYPE_ALI, PayType.TYPE_ALI_SCAN, PayType.TYPE_ALI_ACL -> {
                switchConfig.getBoolean("lilith_sdk_switch_p_ali", false)
            }

            PayType.TYPE_ALI_SIGN_CONTRACT -> {
                switchConfig.getBoolean("lilith_sdk_switcher_pay_ali_sign_contract", false)
            }

            // No switch is read here, so the result follows only the compliance mode.
            PayType.TYPE_VIRTUAL -> {
                //只有大陆模式支持虚拟支付
                SDKConfig.isComplicanceMode() == ComplicanceMode.DOMESTIC
            }

            PayType.TYPE_OPPO -> {
                // When a uni channel is present, OPPO is valid without its switch or secret;
                // otherwise a secret of only spaces gives false even with the switch on.
                if (ChannelServiceFactory.instance.hasUniChannel()) {
                    true
                } else {
                    //如果没有配置Oppo 的AppSecret，则不需要提供相关的依赖
                    val appSecret = AndroidResConfig.getConfigValue(
                        SDKConfig.getContext(),
                        "lilith_sdk_oppo_secret",
                        ""
                    ) as CharSequence?
                    if (appSecret.isNullOrBlank() || !switchConfig.getBoolean(
                            "lilith_sdk_switch_p_oppo",
                            false
                        )
                    ) {
                        false
                    } else {
                        true
                    }
                }
            }

            PayType.TYPE_HONOR -> {
                if (ChannelServiceFactory.instance.hasUniChannel()) {
                    true
                } else {
                    //参数为空，说明没有配置荣耀，则不需要提供相关依赖
                    if (switchConfig.getBoolean(
                            "lilith_sdk_switch_p_honor",
                            false
                        )
                        && !SDKConfig.getConfigParams().honorAppId.isNullOrBlank()
                        && !SDKConfig.getConfigParams().honorCpId.isNullOrBlank()

                    ) {
                        true
                    } else {
                        false
                    }
                }

            }

            PayType.TYPE_XIAOMI -> {
                if (ChannelServiceFactory.instance.hasUniChannel()) {
                    true
                } else {
                    switchConfig.getBoolean("lilith_sdk_switch_p_xiaomi", false)
                }

            }

            PayType.TYPE_VIVO -> {
                if (ChannelServiceFactory.instance.hasUniChannel()) {
                    true
                } else {
                    if (switchConfig.getBoolean(
                            "lilith_sdk_switch_p_vivo",
                            false
                        ) && !(AndroidResConfig.getConfigValue(
                            SDKConfig.getContext(),
                            "lilith_sdk_vivo_appid",
                            ""
                        ) as CharSequence?).isNullOrBlank()
                    ) {
                        true
                    } else {
                        false
                    }

                }

            }

            PayType.TYPE_RU_STORE -> {
                switchConfig.getBoolean("lilith_sdk_switch_p_ru_store", false)
            }
            // These uni types depend only on a uni channel being present.
            PayType.TYPE_UNI_MI,PayType.TYPE_UNI_HONOR,PayType.TYPE_UNI_HUAWEI,
            PayType.TYPE_UNI_OPPO,PayType.TYPE_UNI_TAPTAP,PayType.TYPE_UNI_VIVO -> {
                ChannelServiceFactory.instance.hasUniChannel()
            }
            else -> {
                // Any other PayType is invalid, so put by class name ignores it and getPayStrategy
                // returns null for it.
                false
            }
        }
    }

    /**
     * check param
     *
     * @param param String
     * @return Boolean
     */
    private fun checkParam(param: String?): Boolean {
        return !TextUtils.isEmpty(param)
    }

    companion object {
        private const val TAG = "PayDependencyManager"

        /**
         * JvmName gives the Java getter the name instance(), so it does not clash with the
         * JvmStatic getInstance() below; the single instance is created when the companion
         * initializes.
         */
        @get:JvmName("instance")
        val instance = PaymentPluginManager()

        @JvmStatic
        fun getInstance(): PaymentPluginManager = instance
    }
}
