/*
 * Polls for this account's unreported purchase orders on each tick of tickerFlow, and dispatches
 * each order as a "Purchase" track_event through the bridge service. It then commits the orders'
 * ids back through PurchaseReportApi. restart cancels any earlier polling job and starts a new one
 * only when AdConfig enables the Dap source. commitOrder commits a single id on its own coroutine.
 * Both paths build credentials from the account params and stop early when no user is available.
 */
package com.galnotra.sdk.adkit.purchase

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.coroutine.tickerFlow
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 广告价值服务
 *
 * 职责：
 * 1. 轮询拉取未上报的订单
 * 2. 上报给第三方（TrackEvent）
 * 3. 提交已上报的订单
 */
class AdPurchaseServiceImpl(
    private val mSDKContext: SDKContext,
    private val mAdContext: AdContext
) : AdPurchaseService {

    private val TAG = "PurchaseAdService"

    // 使用独立的 API 工具类
    private val api = PurchaseReportApi()

    /**
     * Holds the current polling job so restart can cancel it; it stays null until the first
     * restart and keeps the cancelled job when the Dap check returns early.
     */
    private var job: Job? = null

    private fun getAdParamsProvider(): AdParamsProvider? {
        return ServiceManager.instance.get(AdParamsProvider::class.java)
    }

    private fun getAdService(): AdParkBridgeService? {
        return ServiceManager.instance.get(AdParkBridgeService::class.java)
    }

    @Synchronized
    override fun restart() {
        // Cancelling first means repeated restart calls never leave two pollers running, and
        // disabling the Dap source stops polling.
        job?.cancel()

        if (!AdConfig.isReportPurchaseFromDap()) {
            LLog.d(TAG, "restart: Dap source disabled, skip auto query/commit")
            return
        }

        // 启动轮询任务
        job = tickerFlow(300_000L, 0).onEach {
            processOrders()
        }.launchIn(mSDKContext.lifecycle.lifecycleScope)
    }

    /**
     * 轮询拉取并处理订单
     */
    private suspend fun processOrders() {
        // NonCancellable lets a started round finish query, dispatch and commit even if restart
        // cancels the job or the lifecycle scope ends mid-round.
        withContext(NonCancellable) {
            try {
                val authUser = buildAuth() ?: run {
                    LLog.i(TAG, "No user to report")
                    return@withContext
                }

                // 1. 拉取未上报的订单
                val orders = api.queryOrders(authUser)
                // An empty result ends the round before any dispatch or commit call is made.
                if (orders.isEmpty()) {
                    LLog.i(TAG, "No orders to report")
                    return@withContext
                }

                // 2. 上报给第三方
                reportToThirdParty(orders)

                // 3. 提交已上报的订单
                api.commitOrders(orders.map { it.orderId }, authUser)
            } catch (e: Exception) {
                // Any exception from query, dispatch or commit is logged here and ends only this
                // round; the next tick runs again.
                LLog.w(TAG, "processOrders failed", e)
            }
        }
    }

    /**
     * 构建用户认证信息
     */
    private fun buildAuth(): PurchaseReportApi.AuthUser? {
        // A missing provider or missing account params yields null, which both callers treat as no
        // user.
        val params = getAdParamsProvider()?.getAccountParams() ?: return null

        // Only app_uid is required: a missing uid returns null, while a missing app_token becomes
        // an empty token.
        val puid = params["app_uid"]?.toString() ?: return null
        val secToken = params["app_token"]?.toString() ?: ""
        val appId = AdConfig.getAppId()
        return PurchaseReportApi.AuthUser(appId, puid, secToken)
    }

    /**
     * 通过 TrackEvent 发送购买事件给第三方 SDK
     *
     * @param orders 待上报的订单列表
     */
    private fun reportToThirdParty(orders: List<PurchaseReportApi.Order>) {
        val adService = getAdService()
        if (adService != null) {
            // Each order becomes its own dispatch, so three orders give three track_event calls.
            orders.forEach { order ->
                adService.dispatch("track_event", mutableMapOf<String, Any?>().apply {
                    put("event_name", "Purchase")
                    put("revenue", order.amount)
                    put("currency", order.currency)
                    put("order_id", order.orderId)
                    put("dap_source", 1)
                })
            }
        } else {
            LLog.w(TAG, "AdParkBridgeService not available, dropping purchase events")
        }
    }

    override fun commitOrder(orderId: String) {
        // Blank ids such as "" or "  " are rejected before any coroutine is launched.
        if (orderId.isBlank()) {
            LLog.w(TAG, "commitOrder: orderId is empty, skip commit")
            return
        }
        // Unlike processOrders, this launch is not wrapped in NonCancellable, so cancelling the
        // lifecycle scope can abort the commit.
        mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                val authUser = buildAuth() ?: run {
                    LLog.w(TAG, "commitOrder: No user to commit order")
                    return@launch
                }
                LLog.d(TAG, "commitOrder: committing orderId=$orderId")
                api.commitOrders(listOf(orderId), authUser)
                LLog.d(TAG, "commitOrder: committed orderId=$orderId")
            } catch (e: Exception) {
                LLog.w(TAG, "commitOrder failed for orderId=$orderId", e)
            }
        }
    }
}
