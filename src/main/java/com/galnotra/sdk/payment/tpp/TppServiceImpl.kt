/*
 * Singleton entry point for third-party payments. It picks which pay types to offer, starts
 * ordinary and QR-scan payments, polls scan order status, and forwards agreement-pay and
 * preset-data calls to delegates. Each public request registers its callback in one of three
 * CallbackRegistry instances and passes the call id as a string through the handlers, so the
 * asynchronous reply can find that callback again through callSuccess or callError. Both payment
 * entry points go through doApply, which checks the current user, then sends scan types to the
 * pre-scan handler and other types to a payment strategy.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.cancellableTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.prsetdata.PresetDataService
import com.galnotra.sdk.payment.prsetdata.PresetDataServiceImpl
import com.galnotra.sdk.payment.tpp.internal.handler.PayOrderStatusHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanHandler
import com.galnotra.sdk.payment.tpp.internal.handler.PayPreScanListener
import com.galnotra.sdk.payment.tpp.internal.observer.PayOrderStatusObserver
import org.json.JSONArray
import org.json.JSONObject

internal object TppServiceImpl : TppService, AgreementPay, PresetDataService {

    private val tag = "TppServiceImpl"

    /**
     * Holds callbacks for ordinary payments; its call ids reach the strategy as the call_id init
     * attribute. It is not private, so code outside this object can also complete these calls by
     * id.
     */
    val tppCallbackRegistry = CallbackRegistry<TppPayResult, Unit>()

    /**
     * Holds callbacks for QR-scan orders; goScanCharge's listener completes them with a
     * TppScanToPayOrder or an error code.
     */
    val scanCallbackRegistry = CallbackRegistry<TppScanToPayOrder, Unit>()

    /**
     * Holds callbacks for queryOrderStatusAsync; only scanOrderObserver completes them, matching
     * on the call_id attribute.
     */
    private val scanOrderCallbackRegistry = CallbackRegistry<Int, Unit>()

    private val agreementPayDelegate: AgreementPayImpl = AgreementPayImpl

    /**
     * Pay type number of the latest successful pre-scan, kept as a string; it is written to
     * last_pay_type when a status query reports status 1 or 2.
     */
    private var mCurrentPayType = PayType.TYPE_NONE.payType.toString()

    /**
     * Receives pay-order-status replies through the observable registered in init, and reads the
     * call_id and serials attributes back from requestAttrs to find the waiting query.
     */
    private val scanOrderObserver = object : PayOrderStatusObserver() {
        override fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
            if (data != null) {
                try {
                    // optString returns an empty string rather than null when list is missing, so
                    // the null check passes; JSONArray then throws, and the catch reports
                    // 50000004.
                    val list = data.optString("list")
                    if (list != null) {
                        val array = JSONArray(list)
                        val top = array.length()
                        for (index in 0 until top) {
                            val obj = array.getJSONObject(index)
                            // Only entries whose out_trade_no equals serials complete the call;
                            // every other entry logs a mismatch, so a three-entry list with one
                            // match logs twice.
                            if (requestAttrs?.get("serials") != null
                                && requestAttrs["serials"] == obj.optString("out_trade_no")
                            ) {
                                val status = obj.optInt("status")
                                // optInt gives 0 when status is absent; any status value,
                                // including 0, is still delivered to the callback below.
                                if (TextUtils.equals("1", status.toString()) || TextUtils.equals(
                                        "2",
                                        status.toString()
                                    )
                                ) {
                                    recordPay(mCurrentPayType)
                                }
                                scanOrderCallbackRegistry.callSuccess(
                                    requestAttrs["call_id"]?.toLongOrNull(),
                                    status
                                )
                                LLog.reportTraceDebugLog(tag, "scanOrderObserver status = $status")
                            } else {
                                LLog.re(tag, "scan orderId is not match")
                            }
                        }
                    }
                } catch (e: Exception) {
                    LLog.re("queryOrderStatusAsync", "exception = $e")
                    // Any parse failure fails the pending query with 50000004, whichever entry was
                    // being read.
                    scanOrderCallbackRegistry.callError(
                        requestAttrs?.get("call_id")?.toLongOrNull(),
                        50000004,
                        "",
                        Unit
                    )
                }
            }
        }

        // Handler failures reach the query's callback with the handler's error code unchanged.
        override fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {
            scanOrderCallbackRegistry.callError(
                requestAttrs?.get("call_id")?.toLongOrNull(),
                errCode,
                "",
                Unit
            )
        }
    }

    private val presetDataDelegate = PresetDataServiceImpl()

    /**
     * Registers the status observer once, when the object is first initialised, before any query
     * can be sent.
     */
    init {
        Observables.getInternal().addObserver(scanOrderObserver)
    }

    /**
     * Ordering rules: if TYPE_VIRTUAL is valid it is the only result. With a configured
     * payOrderList, the result follows the list order; unknown names are skipped, and JustUsed
     * inserts the saved last type, moving it to that position if it was already added. For
     * example, with the list Wechat, Ali, JustUsed and Wechat saved, the result is Ali, Wechat.
     * Without a list, the Ali variants depend only on TYPE_ALI's validity and the WeChat variants
     * only on TYPE_WECHAT's, and the result is sorted in PayType's natural order.
     */
    override fun getAvailablePayTypes(): List<PayType> {
        val availablePayTypes: MutableList<PayType> = ArrayList()
        if (checkPayValid(PayType.TYPE_VIRTUAL)) {
            availablePayTypes.add(PayType.TYPE_VIRTUAL)
            return availablePayTypes
        }
        if (!SDKConfig.configParams.payOrderList.isNullOrEmpty()) {
            val tmpMap = mapOf(
                Pair("Ali", PayType.TYPE_ALI),
                Pair("Wechat", PayType.TYPE_WECHAT),
                Pair("Huabei", PayType.TYPE_ALI_ACL),
                Pair("WechatScan", PayType.TYPE_WECHAT_SCAN),
                Pair("AliScan", PayType.TYPE_ALI_SCAN)
            )
            SDKConfig.configParams.payOrderList.forEach { payOrder ->
                if (payOrder == "JustUsed") {
                    val payType = PayType.parseValue(
                        SPUtil.getString(
                            "last_pay_type",
                            PayType.TYPE_NONE.payType.toString()
                        )
                    )
                    if (checkPayValid(payType)) {
                        if (availablePayTypes.contains(payType)) {
                            availablePayTypes.remove(payType)
                        }
                        // checkPayValid returns false for null, so payType cannot be null at this
                        // point.
                        availablePayTypes.add(payType!!)
                    }
                } else {
                    // The lookup map is rebuilt on each call; names it does not contain give null
                    // and add nothing.
                    val item: PayType? = tmpMap[payOrder]
                    item?.let {
                        availablePayTypes.addIfValid(item)
                    }
                }

            }
        } else {
            if (checkPayValid(PayType.TYPE_ALI)) {
                availablePayTypes.add(PayType.TYPE_ALI)
                availablePayTypes.add(PayType.TYPE_ALI_ACL)
                availablePayTypes.add(PayType.TYPE_ALI_SCAN)
            }
            if (checkPayValid(PayType.TYPE_WECHAT)) {
                availablePayTypes.add(PayType.TYPE_WECHAT)
                availablePayTypes.add(PayType.TYPE_WECHAT_SCAN)
            }
            return availablePayTypes.sorted()
        }
        return availablePayTypes
    }

    override fun requestPayAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppPayResult, Unit>?
    ): Task {
        // The same task is returned on every path, including bad input and exceptions; if a
        // callback was given, missing arguments are reported to it as 50000006.
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (activity == null || request == null || callback == null) {
                LLog.e(tag, "request or activity or callback is null")
                callback?.onComplete(
                    CallResult.Error(
                        50000006,
                        "",
                        Unit
                    )
                )
                return task
            }

            LLog.reportTraceDebugLog(
                tag,
                "value = ${request.value}," +
                        " name = ${request.name}," +
                        " desc = ${request.desc}," +
                        " type = ${request.type}," +
                        " ext = ${request.ext}," +
                        " goodsId = ${request.goodsId}"
            )
            // The call id travels through doApply as a string. doApply may fail the call at once
            // with 50000007, or hand it to a payment strategy, whose listener completes it later.
            val callTask = tppCallbackRegistry.newCall(callback)
            doApply(activity, callTask.callId.toString(), request)

            return task
        } catch (e: Exception) {
            LLog.re(tag, "requestPayAsync : $e")
        }
        return task
    }

    /**
     * Unlike requestPayAsync, this returns EmptyTask on bad input or an exception. On success it
     * returns a task whose cancel cancels the registered scan call.
     */
    override fun requestScanToPayOrderAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppScanToPayOrder, Unit>?
    ): Task {
        try {
            val mainThreadCallback = callback?.onMainThread()
            if (request == null || mainThreadCallback == null || activity == null) {
                LLog.e(tag, "request is null")
                mainThreadCallback?.onComplete(
                    CallResult.Error(
                        50000006,
                        "",
                        Unit
                    )
                )
                return EmptyTask
            }
            LLog.reportTraceDebugLog(
                tag,
                "value = ${request.value}," +
                        " type = ${request.type}," +
                        " ext = ${request.ext}"
            )
            val call = scanCallbackRegistry.newCall(mainThreadCallback)
            doApply(activity, call.callId.toString(), request)
            return cancellableTask { call.cancel() }
        } catch (e: Exception) {
            LLog.re(tag, "requestScanToPayOrderAsync : $e")
        }
        return EmptyTask
    }

    override fun queryOrderStatusAsync(
        orderNo: String?,
        callback: ResultCallback<Int, Unit>?
    ): Task {
        // A null orderNo is passed to the handler unchanged; only a null callback stops the query.
        val task = ValueHolderTask(callback?.onMainThread())
        try {
            if (callback == null) {
                LLog.e(tag, "callback is null")
                return task
            }
            LLog.reportTraceDebugLog(tag, "orderNo = $orderNo")
            val call = scanOrderCallbackRegistry.newCall(callback)
            val attrs = HashMap<String, String>()
            // This attribute is what scanOrderObserver reads back to pick the callback, so it must
            // be set before the request is sent.
            attrs["call_id"] = call.callId.toString()
            HandlerFactory.get(PayOrderStatusHandler::class.java).sendPayOrderStatus(orderNo, attrs)
        } catch (e: Exception) {
            LLog.re(tag, "queryOrderStatusAsync: $e")
        }
        return task
    }

    /**
     * Builds the strategy's init attributes from the request, adds the call id and pay type, and
     * starts payment. If the plugin manager has no strategy for the type, nothing happens and the
     * call stays registered.
     */
    private fun goCharge(
        activity: Activity,
        callId: String,
        request: TppPaymentRequest,
        listener: BasePayStrategy.PayListener?
    ) {
        listener ?: return
        try {
            val initAttrs = initPayInfo(request)
            initAttrs["call_id"] = callId
            initAttrs["call_pay_type"] = request.type.payType.toString()
            val strategy = PaymentPluginManager.getInstance().getPayStrategy(
                activity,
                request.type,
                listener
            )
            strategy?.setInitInfo(initAttrs)
            strategy?.pay()
        } catch (e: Exception) {
            LLog.re(tag, "goCharge: $e")
        }
    }

    private fun goScanCharge(
        callId: String,
        request: TppPaymentRequest
    ) {
        try {
            // Converts the pre-scan reply into a TppScanToPayOrder. The call id is captured by
            // this closure rather than sent in the attributes, so each request gets its own
            // listener.
            val observer = object : PayPreScanListener() {
                override fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {
                    try {
                        data ?: run {
                            onFail(requestAttrs, -1)
                            return
                        }
                        // Remembered so that a later status query with status 1 or 2 saves this
                        // type as last_pay_type.
                        mCurrentPayType = requestAttrs?.get("call_pay_type").toString()
                        LLog.d(tag, "scan charge last_pay_type is $mCurrentPayType")
                        // getString and getLong throw when a field is missing; the exception is
                        // logged and reported as failure code -1.
                        val serial = data.getString("serial")
                        val qrCode = data.getString("qr_code")
                        // expire_time is in seconds; -1 means no expiry
                        val expireAt = if (data.getLong("expire_time") > 0) {
                            data.getLong("expire_time").times(1000)
                        } else {
                            -1L
                        }
                        // coerceAtLeast turns both cases into -1: an expiry already in the past,
                        // and the no-expiry case, where -1 minus the current time is far below -1.
                        // For example, expire_time 2000 gives 2,000,000 ms, and with the clock at
                        // 1,940,000 ms the ttl is 60,000 ms.
                        val ttl = (expireAt - System.currentTimeMillis()).coerceAtLeast(-1L)
                        LLog.reportTraceDebugLog(
                            tag,
                            "preScanObserver success," +
                                    " serial = $serial," +
                                    " qrCode = $qrCode," +
                                    " expireAt = $expireAt," +
                                    " ttl = $ttl"
                        )
                        scanCallbackRegistry.callSuccess(
                            callId.toLongOrNull(),
                            TppScanToPayOrder(qrCode, serial, ttl)
                        )
                    } catch (e: Exception) {
                        LLog.re(tag, "preScanObserver exception = $e")
                        onFail(requestAttrs, -1)
                    }
                }

                override fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {

                    // Two handler codes are mapped to SDK codes; every other code, including the
                    // -1 used for reply parse failures, is passed through as is.
                    val mErrCode =
                        when (errCode) {
                            13039 -> 50000001
                            13040 -> 50000002
                            else -> errCode
                        }

                    scanCallbackRegistry.callError(
                        callId.toLongOrNull(),
                        mErrCode,
                        "",
                        Unit
                    )
                    LLog.re(tag, "preScanObserver onFail = $errCode")
                }
            }
            // Empty attributes are sent because the listener already holds the call id.
            HandlerFactory.get(PayPreScanHandler::class.java).preCreateScan(
                request,
                emptyMap<String, String>(),
                observer
            )
        } catch (e: Exception) {
            LLog.re(tag, "goScanCharge : $e")
        }

    }

    /**
     * Returns silently, without touching either registry, when request or callId is null or there
     * is no current user. Identified users with abuse prevention off and ageLevel 1 are refused
     * with 50000007. Everyone else goes to the scan or the strategy path, depending on the type.
     */
    private fun doApply(activity: Activity, callId: String?, request: TppPaymentRequest?) {
        request ?: return
        callId ?: return
        try {
            val currentUser =
                ServiceManager.getInstance().get(AccountService::class.java)?.currentUser
            currentUser ?: return
            if (currentUser.userInfo.isIdentified
                && !currentUser.userInfo.isAbusePrevented
                && currentUser.userInfo.ageLevel == 1
            ) {
                // The error goes to the registry that matches the request type's path, the same
                // split used for routing below.
                if (request.type == PayType.TYPE_WECHAT_SCAN || request.type == PayType.TYPE_ALI_SCAN) {
                    scanCallbackRegistry.callError(
                        callId.toLongOrNull(),
                        50000007,
                        "check_charge_limit_under_eight",
                        Unit
                    )
                } else {
                    tppCallbackRegistry.callError(
                        callId.toLongOrNull(),
                        50000007,
                        "check_charge_limit_under_eight",
                        Unit
                    )
                }
                return
            }

            if (request.type == PayType.TYPE_WECHAT_SCAN || request.type == PayType.TYPE_ALI_SCAN) {
                goScanCharge(callId, request)
            } else {
                // Each ordinary charge gets a new ThirdPayListener built from its request.
                goCharge(activity, callId, request, ThirdPayListener(request))

            }
        } catch (e: Exception) {
            LLog.re(tag, "doApply: $e")
        }
    }

    /**
     * Flattens the request into the string map the payment strategy reads. goods_id and
     * open_goods_id both carry goodsId and are set only when it is non-empty. product_id is set
     * only when non-blank, while max_agreement_price is always set, as text.
     */
    private fun initPayInfo(request: TppPaymentRequest): HashMap<String, String> {
        val attrs = HashMap<String, String>()
        attrs["pay_type"] = request.type.payType.toString()
        attrs["pay_value"] = request.value.toString()
        attrs["pay_name"] = request.name
        attrs["pay_desc"] = request.desc
        attrs["pay_currency"] = request.currency
        attrs["context"] = request.ext
        attrs["notify_area"] = request.notifyArea
        if (!request.goodsId.isNullOrEmpty()) {
            attrs["goods_id"] = request.goodsId
            attrs["open_goods_id"] = request.goodsId
        }
        attrs["max_agreement_price"] = request.maxAgreementPrice.toString()
        if (!request.productId.isNullOrBlank()) {
            attrs["product_id"] = request.productId
        }
        return attrs
    }

    /**
     * The agreement-pay methods below forward unchanged to AgreementPayImpl and return its task.
     */
    override fun isAgreementPaySupported(payType: PayType): Boolean =
        agreementPayDelegate.isAgreementPaySupported(payType)

    override fun requestAgreementPaySignAsync(
        activity: Activity?,
        callback: ResultCallback<Unit, Unit>?
    ): Task {
        return agreementPayDelegate.requestAgreementPaySignAsync(activity, callback)
    }

    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task {
        return agreementPayDelegate.queryAgreementPaySignStatusAsync(callback)
    }

    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        return agreementPayDelegate.cancelAgreementPaySignAsync(callback)
    }

    /**
     * Preset request parameters are handled entirely by the PresetDataServiceImpl created with
     * this object.
     */
    override fun presetReqParams(map: Map<String, String>?) {
        presetDataDelegate.presetReqParams(map)
    }

    /**
     * Stores the pay type number as a string; getAvailablePayTypes reads it back through
     * PayType.parseValue for the JustUsed entry.
     */
    internal fun recordPay(type: String) {
        SPUtil.put("last_pay_type", type)
    }

    /**
     * The contains check keeps a name repeated in payOrderList, or one already added by JustUsed,
     * from appearing twice.
     */
    private fun MutableList<PayType>.addIfValid(type: PayType) {
        if (checkPayValid(type) && !contains(type)) {
            add(type)
        }
    }

    /**
     * A type counts as available only when the plugin manager reports both the pay and its module
     * as valid; null is never valid.
     */
    private fun checkPayValid(payType: PayType?): Boolean {
        payType ?: return false
        return PaymentPluginManager.getInstance().isPayValid(payType)
                && PaymentPluginManager.getInstance().isModuleValid(payType)
    }

}
