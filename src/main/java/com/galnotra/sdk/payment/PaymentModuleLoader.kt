/*
 * Wires the payment module in when load runs. It gives the SDK context to the plugin manager,
 * tries each strategy class name, then registers the service providers. Strategies are named by
 * string and resolved at runtime, so an absent class is tolerated. The store service, by contrast,
 * is a direct class reference that must be on the compile classpath. The three third-party
 * interfaces all resolve to the single TppServiceImpl object, so they share its state.
 */
package com.galnotra.sdk.payment

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.base.strategy.pay.cashier.CashierServiceImpl
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.iap.IapPayService
import com.galnotra.sdk.payment.iap.IapPaymentType
import com.galnotra.sdk.payment.prsetdata.PresetDataService
import com.galnotra.sdk.payment.tpp.AgreementPay
import com.galnotra.sdk.payment.tpp.TppService
import com.galnotra.sdk.payment.tpp.TppServiceImpl

/**
 * 支付模块：注册支付服务（插件开关、网页收银台、商店内购、第三方支付），
 * 并把支付策略登记到 PaymentPluginManager（按类名加载，缺少的策略只记日志）。
 * 由 ModuleBootstrap 按 assets/lilith_sdk_modules/ 下的同名文件加载。
 */
class PaymentModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        val pluginManager = PaymentPluginManager.instance
        pluginManager.setSDKContext(context)
        PAY_STRATEGIES.forEach { (type, className) ->
            try {
                // asSubclass throws ClassCastException if the class does not extend
                // BasePayStrategy; that lands in the catch below just like a missing class, and
                // the type is left unregistered.
                pluginManager.put(type, Class.forName(className).asSubclass(BasePayStrategy::class.java))
            } catch (e: Exception) {
                LLog.d(TAG, "there is no $className")
            }
        }

        val serviceManager = ServiceManager.getInstance()
        // The plugin manager itself serves PaymentService, given as a ready instance rather than a
        // factory.
        serviceManager.put(ServiceProvider(PaymentService::class.java, value = pluginManager))
        serviceManager.put(ServiceProvider(CashierService::class.java, factory = { CashierServiceImpl(context) }))
        // Registered under the Google Play pay name so IapServiceFactory can find it by that name;
        // a class is given here, not an instance.
        serviceManager.put(
            ServiceProvider(
                IapPayService::class.java,
                name = IapPaymentType.GOOGLE_PLAY.payName,
                implementationClass = GOOGLE_IAP_SERVICE,
            )
        )
        // TppServiceImpl is an object, so this factory and the next two return that same instance.
        serviceManager.put(ServiceProvider(TppService::class.java, factory = { TppServiceImpl }))
        serviceManager.put(ServiceProvider(AgreementPay::class.java, factory = { TppServiceImpl }))
        serviceManager.put(ServiceProvider(PresetDataService::class.java, factory = { TppServiceImpl }))
    }

    companion object {
        private const val TAG = "PaymentModuleLoader"

        private val PAY_STRATEGIES = listOf(
            PayType.TYPE_GOOGLE to "com.galnotra.sdk.base.strategy.pay.google.GooglePayStrategy",
        )

        private val GOOGLE_IAP_SERVICE =
            com.galnotra.sdk.base.strategy.pay.google.GoogleIapPayService::class.java
    }
}
