/*
 * Picks the registered store channel module that login, payment, exit, role reports and scene
 * rules are routed through. Construction probes ServiceManager once per channel type and caches
 * the results as brand flags, so the flags reflect the modules registered at that moment. When the
 * weakly held singleton has been collected, a new instance is built and the probes run again. Each
 * routing call first requires a valid setup, meaning any UNI module or exactly one brand module.
 * It then takes the first registered provider that is a UniChannelService, or whose brand matches
 * and whose login type the account service accepts. Payment picks its provider separately, testing
 * payment validity instead of login validity.
 */
package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHPayWay
import com.galnotra.sdk.payment.PaymentService
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 渠道服务工厂类
 */
class ChannelServiceFactory private constructor() {

    //
    // ─── 单例控制 ──────────────────────────────────────────────────────────────
    //

    companion object {

        private const val TAG = "ChannelServiceFactory"

        /**
         * 存储当前单例
         */
        private var instanceRef: WeakReference<ChannelServiceFactory>? = null

        /**
         * Kotlin callers may use the instance property instead; its JVM getter is renamed
         * instanceOf so it does not clash with this static getInstance.
         */
        @JvmStatic
        fun getInstance(): ChannelServiceFactory =
            instanceRef?.get() ?: ChannelServiceFactory().also {
                // Only a weak reference is kept, so once no caller holds the factory it can be
                // collected. The next call then builds a fresh one with freshly probed brand
                // flags.
                instanceRef = WeakReference(it)
            }

        /**
         * Property form of getInstance() for Kotlin callers.
         */
        @get:JvmName("instanceOf")
        val instance: ChannelServiceFactory
            get() = getInstance()

    }

    //
    // ─── 属性和变量 ────────────────────────────────────────────────────────────
    //

    /**
     * 是否 OPPO 渠道
     */
    private val isOppo = checkBrand(ChannelType.OPPO)

    /**
     * 是否 HONOR 渠道
     */
    private val isHonor = checkBrand(ChannelType.HONOR)

    /**
     * 是否小米渠道
     */
    private val isXiaoMi = checkBrand(ChannelType.MI)

    /**
     * 是否 VIVO 渠道
     */
    private val isVivo = checkBrand(ChannelType.VIVO)

    /**
     * 是否 UNI 小米渠道
     */
    private val isUniXiaoMi = checkBrand(ChannelType.UNI_MI)

    /**
     * 是否 UNI VIVO 渠道
     */
    private val isUniVivo = checkBrand(ChannelType.UNI_VIVO)

    /**
     * 是否 UNI OPPO 渠道
     */
    private val isUniOppo = checkBrand(ChannelType.UNI_OPPO)

    /**
     * 是否 UNI HONOR 渠道
     */
    private val isUniHonor = checkBrand(ChannelType.UNI_HONOR)

    /**
     * 是否 UNI HUAWEI 渠道
     */
    private val isUniHuawei = checkBrand(ChannelType.UNI_HUAWEI)

    /**
     * 是否 TAPTAP UNI 渠道
     */
    private val isUniTapTap = checkBrand(ChannelType.UNI_TAPTAP)

    //
    // ─── 核心方法 ──────────────────────────────────────────────────────────────
    //

    /**
     * 校验渠道有效性
     */
    fun checkChannelValid(): Boolean {
        // Any UNI module makes the setup valid and skips the one-brand rule below.
        if (hasUniChannel()) {
            return true
        }

        // Without a UNI module, exactly one brand flag must be set: OPPO alone passes, while OPPO
        // plus HONOR, or no brand at all, fails.
        return listOf(isOppo, isHonor, isXiaoMi, isVivo).count { result -> result } == 1
    }

    /**
     * 是否有 UNI 渠道
     */
    fun hasUniChannel(): Boolean {
        return isUniXiaoMi
                || isUniHuawei
                || isUniOppo
                || isUniVivo
                || isUniHonor
                || isUniTapTap
    }

    /**
     * 获取渠道信息详细
     */
    fun getChannelInfoDetail(): String {
        // The JSON is built only when channel modules are registered and none is UNI; otherwise
        // callers get an empty string.
        return if (embedChannelModule() && !hasUniChannel()) {
            JSONObject().apply {
                // Flags are encoded as strings, so with only OPPO detected the result is
                // {"is_oplus":"1","is_honor":"0","is_xiaomi":"0","is_vivo":"0"}.
                put("is_oplus", if (isOppo) "1" else "0")
                put("is_honor", if (isHonor) "1" else "0")
                put("is_xiaomi", if (isXiaoMi) "1" else "0")
                put("is_vivo", if (isVivo) "1" else "0")
            }.toString()
        } else {
            ""
        }
    }

    /**
     * 检查品牌
     */
    fun checkBrand(type: ChannelType): Boolean =
        getChannelInstance(type)?.checkBrand(type) ?: false

    /**
     * 获取登录渠道
     */
    fun getLoginDelegateChannel(): ChannelType? {
        // Returns null unless the active provider resolves to a channel type and delegates the
        // Login scene to the channel.
        getActiveChannelServiceProvider()?.let { provider ->
            channelType(provider)?.let { channelType ->
                if (behaviorDelegate(provider, ChannelBehaviorScene.Login)) {
                    return channelType
                }
            }
        }

        return null
    }

    /**
     * 获取切换账户渠道
     */
    fun getSwitchAccountDelegateChannel(): ChannelType? {
        // Same rule as login delegation, but tested against the SwitchAccount scene.
        getActiveChannelServiceProvider()?.let { provider ->
            channelType(provider)?.let { channelType ->
                if (behaviorDelegate(provider, ChannelBehaviorScene.SwitchAccount)) {
                    return channelType
                }
            }
        }

        return null
    }

    // Property forms for Kotlin callers.
    @get:JvmName("loginDelegateChannelOf")
    val loginDelegateChannel: ChannelType?
        get() = getLoginDelegateChannel()

    /**
     * The renamed JVM getters keep these properties from clashing with the explicit
     * get...DelegateChannel methods, which have the same JVM signature.
     */
    @get:JvmName("switchAccountDelegateChannelOf")
    val switchAccountDelegateChannel: ChannelType?
        get() = getSwitchAccountDelegateChannel()

    /**
     * 获取支付方式
     */
    fun getActivePayWay(): LLHPayWay? {
        // An invalid setup yields null before any provider lookup; the check is repeated inside
        // getActiveChannelServiceProvider.
        if (!checkChannelValid()) {
            return null
        }

        // A UNI module chooses its own pay way, while any brand module is charged by Price.
        getActiveChannelServiceProvider()?.instance?.let { instance ->
            return if (instance is UniChannelService) {
                instance.getPayWay()
            } else {
                LLHPayWay.Price
            }
        }

        // Reached only when the setup is valid but no provider qualified.
        return null
    }

    /**
     * 执行渠道支付
     *
     * @param activity
     * @param params
     *
     * @return true - 支付方式存在
     * false - 没有匹配的支付方式
     */
    fun doChannelPay(activity: Activity, params: LLHPayParams): Boolean {
        if (!checkChannelValid()) {
            return false
        }

        /**
         * 支付相关服务
         */
        val paymentService: PaymentService by inject()

        // The provider is chosen independently of getActiveChannelServiceProvider: a brand module
        // here must pass payment validity rather than login validity, so the two can pick
        // different providers.
        val channelServiceProvider = ServiceManager.getInstance()
            .getAll(ChannelService::class.java)
            .firstOrNull {
                if (it.instance is UniChannelService) {
                    true
                } else {
                    // Providers whose name maps to no ChannelType are skipped.
                    val channelType = ChannelType.fromType(it.name)
                    if (channelType == null) {
                        false
                    } else {
                        checkBrand(channelType) && paymentService.isPayValid(channelType.toPayType())
                    }
                }
            }
        LLog.d(TAG, "${channelServiceProvider?.name}")
        if (channelServiceProvider != null) {
            // For a UNI provider the pay type still comes from its registered name; a name that
            // fromType cannot map yields TYPE_NONE.
            ChannelServicePay.getInstance().doPay(
                activity,
                ChannelType.fromType(channelServiceProvider.name)?.toPayType() ?: PayType.TYPE_NONE,
                params
            )
            // True means a channel took the payment, not that it succeeded; the outcome is left to
            // ChannelServicePay.
            return true
        }
        return false
    }


    /**
     * 退出
     */
    fun showExit(activity: Activity, callback: ResultCallback<Int, Unit>): Boolean {
        if (!checkChannelValid()) {
            return false
        }
        getActiveChannelServiceProvider()
            ?.instance
            ?.let {
                // Only UNI modules provide an exit flow; for brand modules this returns false, so
                // the caller handles exit itself.
                if (it is UniChannelService) {
                    it.showExit(activity, callback)
                    return true
                }
            }
        return false
    }

    /**
     * 获取生效的渠道服务
     */
    fun getActiveChannelServiceProvider(): ServiceProvider<ChannelService>? {
        // Each call rechecks validity and rescans all registered providers; nothing is cached.
        if (!checkChannelValid()) {
            return null
        }

        /**
         * 账户相关服务
         */
        val accountService: AccountService by inject()

        // The first provider in getAll order that qualifies wins, whether it is a UNI module or a
        // brand module.
        return ServiceManager.getInstance()
            .getAll(ChannelService::class.java)
            .firstOrNull { provider ->
                if (provider.instance is UniChannelService) {
                    true
                } else {
                    // A brand module needs a resolvable channel type, a positive brand check and a
                    // login type that the account service accepts.
                    channelType(provider)?.let { channel ->
                        checkBrand(channel) && accountService.isLoginValid(channel.toLoginType())
                    } ?: false
                }
            }
    }

    /**
     * 获取活动渠道类型
     */
    fun getActiveChannelType(): ChannelType? {
        return getActiveChannelServiceProvider()?.let { provider -> channelType(provider) }
    }

    /**
     * 报告玩家应用内行为
     */
    fun reportGameRole(activity: Activity, roleInfo: RoleInfo) {
        // Forwards to whichever module is active, UNI or brand.
        getActiveChannelServiceProvider()?.instance?.let { channel ->
            channel.reportGameRole(activity, roleInfo)
            return
        }
        // Without an active module the report is dropped and only logged.
        LLog.w(TAG, "reportGameRole >>> no active channel service found")
    }

    /**
     * 处理当前页面是否需要隐藏
     */
    fun isSceneHide(scene: ChannelBehaviorScene): Boolean {
        // This check and the two below all answer false when no module is active; otherwise the
        // active provider decides per scene.
        return getActiveChannelServiceProvider()?.let { provider -> behaviorHide(provider, scene) } ?: false
    }

    /**
     * 处理当前页面是否需要代理
     */
    fun isSceneDelegate(scene: ChannelBehaviorScene): Boolean {
        return getActiveChannelServiceProvider()?.let { provider -> behaviorDelegate(provider, scene) } ?: false
    }

    /**
     * 过滤指定的 API
     */
    fun isBlockInterface(scene: ChannelBehaviorScene): Boolean {
        return getActiveChannelServiceProvider()?.let { provider -> behaviorFilter(provider, scene) } ?: false
    }

    //
    // ─── 内部查询方法 ──────────────────────────────────────────────────────────
    //

    /**
     * 获取渠道服务实例
     */
    private fun getChannelInstance(channel: ChannelType): ChannelService? {
        // OPPO and HONOR are looked up under the fixed names oppo and honor, every other type
        // under its channelName. An unregistered name yields null, which checkBrand treats as
        // false.
        return when (channel) {
            ChannelType.OPPO -> ServiceManager.getInstance().get(ChannelService::class.java, "oppo")
            ChannelType.HONOR -> ServiceManager.getInstance().get(ChannelService::class.java, "honor")
            else -> ServiceManager.getInstance().get(ChannelService::class.java, channel.channelName)
        }
    }

    /**
     * 是否集成渠道模块
     */
    private fun embedChannelModule() =
        ServiceManager.getInstance().getAll(ChannelService::class.java).isNullOrEmpty().not()

}
