/*
 * Polls the server for the current user's purchase orders, forwards each one as a purchase event
 * to the DAP report service, and then commits their ids back to the server. restart() owns the
 * polling job and replaces it on each call. Each tick runs processOrders(), which builds
 * credentials from the current user, queries orders, reports them and then commits them, in that
 * order. commitOrder() uses the same credentials to commit a single id on demand, outside the
 * polling cycle.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.tickerFlow
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Internal logic for purchase reporting
 */
class PurchaseReportServiceImpl(private val mSDKContext: SDKContext) : PurchaseReportService {

    private val TAG = "PurchaseReportService"
    /**
     * Holds the running poll. It is null until the first restart with reporting enabled, and each
     * restart cancels and replaces it.
     */
    private var job: Job? = null

    /**
     * Read from config on every access, so a changed setting only takes effect at the next
     * restart().
     */
    private val shouldReportToThirdParty: Boolean
        get() = SDKConfig.configParams.isReportPurchaseFromDap

    private fun getAccountService(): AccountService? =
        ServiceManager.getInstance().get(AccountService::class.java)

    private fun getReportService(): DAPReportService? =
        ServiceManager.getInstance().get(DAPReportService::class.java)

    @Synchronized
    override fun restart() {
        // Cancelling before the config check means a restart with reporting disabled also stops
        // any poll that is already running. @Synchronized keeps two concurrent restarts from
        // leaving two tickers alive.
        job?.cancel()
        if (!shouldReportToThirdParty) {
            LLog.d(TAG, "restart: Dap source disabled, skip auto query/commit")
            return
        }
        // Poll the server for new orders every five minutes, starting immediately
        job = tickerFlow(300_000L, 0L).onEach {
            processOrders()
        }.launchIn(mSDKContext.lifecycle.lifecycleScope)
    }

    /**
     * NonCancellable lets a tick that has started finish its report and commit even if restart()
     * or the lifecycle scope cancels the job. The catch logs any failure so that an exception does
     * not end the ticker flow.
     */
    private suspend fun processOrders() = withContext(NonCancellable) {

        try {
            val user = getAccountService()?.currentUser

            if (user == null) {
                LLog.i(TAG, "No user to report")
                return@withContext
            }

            // A null token is sent as an empty string rather than aborting the call.
            val authUser = PurchaseReportApi.AuthUser(
                appId = SDKConfig.configParams.appId,
                gameUid = user.appUid.toString(),
                token = user.appToken ?: ""
            )

            val orders = PurchaseReportApi.queryOrders(authUser)

            // An empty result ends the tick without a commit call.
            if(orders.isEmpty()){
                LLog.i(TAG, "No orders to report")
                return@withContext
            }
            val orderArray = JSONArray(orders.map { order -> JSONObject().apply {
                put("currency", order.currency)
                put("amount", order.amount)
                put("order_id", order.orderId)
            } })

            // Reporting runs before committing. If reporting throws, the catch skips the commit,
            // and the orders stay uncommitted on the server.
            reportToThirdParty(orders)

            PurchaseReportApi.commitOrders(orders.map { it.orderId }, authUser)
        } catch (e: Exception) {
            LLog.w(TAG, "processOrders failed", e)
        }
    }

    private fun reportToThirdParty(orders: List<PurchaseReportApi.Order>) {
        val reportService = getReportService()
        // Without a report service this returns quietly, yet processOrders still commits the
        // orders.
        if (reportService == null) return
        orders.forEach { order ->
            val event = DAPPurchaseEvent(
                typeName = "Purchase",
                currency = order.currency,
                amount = order.amount,
                orderId = order.orderId
            )
            event.params = ReportUtil.createParameterMapFromArray(null).toMutableMap()
            reportService.sendDAPEvent(event, 1)
        }
    }

    override fun commitOrder(orderId: String) {
        // Blank ids, such as "" or "  ", are rejected before any network work starts.
        if (orderId.isBlank()) {
            LLog.w(TAG, "commitOrder: orderId is empty, skip commit")
            return
        }
        // Runs asynchronously, so the caller gets no result. Unlike polling, this call is
        // cancellable with the lifecycle scope.
        mSDKContext.lifecycle.lifecycleScope.launch {
            try {
                val user = getAccountService()?.currentUser
                if (user == null) {
                    LLog.w(TAG, "commitOrder: No user to commit order")
                    return@launch
                }
                val authUser = PurchaseReportApi.AuthUser(
                    appId = SDKConfig.configParams.appId,
                    gameUid = user.appUid.toString(),
                    token = user.appToken ?: ""
                )
                LLog.d(TAG, "commitOrder: committing orderId=$orderId")
                PurchaseReportApi.commitOrders(listOf(orderId), authUser)
                LLog.d(TAG, "commitOrder: committed orderId=$orderId")
            } catch (e: Exception) {
                LLog.w(TAG, "commitOrder failed for orderId=$orderId", e)
            }
        }
    }

}
