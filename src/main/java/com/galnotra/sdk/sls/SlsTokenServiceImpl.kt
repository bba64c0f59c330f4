/*
 * Fetches an SLS token from the SDK server and passes it to every other registered
 * SlsTokenService. requestSlsToken posts the app id, install id and refresh reason asynchronously.
 * On a successful reply it parses SLSCallbackInfo and calls refreshSlsToken, which forwards the
 * token to each provider not named biz_sls. The agreement flag is read from the SDK lifecycle when
 * the reply arrives, not when the request is sent.
 */
package com.galnotra.sdk.sls

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.sls.SlsTokenEndpoint
import com.galnotra.sdk.base.sls.SlsTokenRetryInterceptor
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * 业务 SLS 凭证（名称 "biz_sls"）：向 SDK 服务端请求 SLS 凭证（SlsTokenEndpoint 的各 host 依次重试），
 * 再交给以其他名称注册的 SlsTokenService（SLS 日志、网络诊断）；agree 为用户是否已同意协议
 */
class SlsTokenServiceImpl(private val sdkContext: SDKContext) : SlsTokenService {

    companion object {
        const val NAME = "biz_sls"
        private const val PATH = "/v2/api/sdk/log/sls_token"
        private const val TAG = "SlsTokenApi"
    }

    /**
     * Built lazily from the shared SDK server client, so it keeps that client's timeouts,
     * connection pool and dispatcher and adds SlsTokenRetryInterceptor on top.
     */
    private val client by lazy {
        OkHttpDefaults.sdkServerClient().newBuilder().addInterceptor(SlsTokenRetryInterceptor()).build()
    }

    override fun requestSlsToken(refreshType: RefreshType) {
        // The URL is built from the first endpoint only. With no endpoint, the request is skipped
        // with a warning and no provider is told.
        val host = SlsTokenEndpoint.endpointList.firstOrNull() ?: run {
            LLog.w(TAG, "requestSlsToken: no sdk host")
            return
        }
        val body = JSONObject()
            .put("app_id", SDKConfig.configParams.appId)
            .put("install_id", AppUtils.getInstallId())
            .put("refresh_type", refreshType.name)
        val request = Request.Builder()
            .url(host.toHttpUrl().resolve(PATH).toString())
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // enqueue returns at once, and the callbacks below run on an OkHttp thread rather than the
        // caller's.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.w(TAG, "requestSlsToken: fail", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed here, before the parsed result is checked.
                val json = response.use { JsonResponse.parseData(PATH, it.body?.string()) }
                // Transport errors, server errors and empty data only log a warning;
                // refreshSlsToken is not called, so no provider is notified.
                if (json == null || !json.isSuccess || json.data == null) {
                    LLog.w(TAG, "requestSlsToken: code = ${json?.errCode}")
                    return
                }
                val info = Gson().fromJson(json.data.toString(), SLSCallbackInfo::class.java)
                // success is always true on this path. agree is true once the lifecycle has
                // reached AgreementConfirmed; a reply arriving after Configured but before the
                // user agrees passes false.
                refreshSlsToken(info, true, sdkContext.lifecycle.stateAtLease(SDKLifecycle.State.AgreementConfirmed))
            }
        })
    }

    /**
     * 把凭证交给其他凭证使用方
     */
    override fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean) {
        LLog.d(TAG, "refreshSlsToken: success = $success, agree = $agree")
        for (provider in ServiceManager.getInstance().getAll(SlsTokenService::class.java)) {
            // Skipping NAME keeps the call from coming back into this same service and looping.
            if (provider.name != NAME) {
                // Providers registered without an instance are skipped by the safe call.
                provider.instance?.refreshSlsToken(info, success, agree)
            }
        }
    }
}
