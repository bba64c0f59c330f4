/*
 * Sends each request to the hosts in SlsTokenEndpoint.endpointList in turn. It keeps the original
 * path and query but swaps the scheme, host and port, and returns the first 2xx response. Hosts
 * are tried in a circle starting from the last host that succeeded, and the full circle is
 * repeated ATTEMPTS_PER_HOST times. currentHostIndex is the only state shared between requests.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * SLS 令牌请求的多 host 重试拦截器
 */
public class SlsTokenRetryInterceptor : Interceptor {

    companion object {
        // 每台 host 执行的重试次数
        const val ATTEMPTS_PER_HOST : Int = 2
    }

    // 当前应用的 host 指针
    @Volatile
    private var currentHostIndex : Int = 0

    // log tag
    private val tag : String = "SlsTokenRetryInterceptor"

    /**
     * Any other exception is wrapped, so callers only ever see an IOException from this
     * interceptor.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return doIntercept( chain )
        } catch ( e : IOException ){
            LLog.re( tag , "doIntercept io" , e )
            throw e
        } catch ( e : Exception ){
            LLog.re( tag , "doIntercept exception" , e )
            throw IOException( "unknown retry exception" , e )
        }
    }

    private fun doIntercept(chain: Interceptor.Chain): Response {
        val endpointList = SlsTokenEndpoint.endpointList
        if ( endpointList.isEmpty() ){
            // With no hosts configured, the request goes out unchanged and is not retried.
            return chain.proceed( chain.request() )
        }

        val request = chain.request()
        // Read once, so this request's whole retry order stays fixed even if another request moves
        // the pointer.
        val startHostIndex = currentHostIndex

        var lastException : Exception? = null

        // 每台 host 会重试多次
        for ( attempt in 0 until ATTEMPTS_PER_HOST ){

            // 并且按降级流程去遍历所有 host 去尝试
            for ( i in 0 until endpointList.size ){
                // Example: with 3 hosts and a start of 1, each round goes 1, 2, 0, so both rounds
                // give 1, 2, 0, 1, 2, 0.
                val hostIndex = (startHostIndex + i) % endpointList.size
                val host = endpointList[ hostIndex ]

                val newRequest : Request = try {
                    // 动态替换域名
                    val originalUrl = request.url
                    val newUrl = host.toHttpUrl()
                    val newHttpsUrl = originalUrl.newBuilder()
                        .scheme( newUrl.scheme )
                        .host( newUrl.host )
                        .port( newUrl.port )
                        .build()

                    request.newBuilder().url( newHttpsUrl ).build()
                } catch ( e : Exception ){
                    LLog.reportTraceLog( tag , "update host error, host=$host e=$e" )
                    // A host that cannot be parsed is skipped and does not set lastException.
                    continue
                }

                try {
                    LLog.reportTraceLog( tag , "request host=$host retry=$attempt" )

                    val response = chain.proceed(newRequest)
                    if (response.isSuccessful){

                        // 请求成功修改下次的做为起始的 host
                        synchronized( this ){
                            currentHostIndex = hostIndex
                        }

                        return response
                    } else {
                        LLog.reportTraceLog( tag , "response fail host=$host retry=$attempt code=${response.code}" )
                        // Closing the rejected response frees its connection before the next host
                        // is tried.
                        response.close()
                    }
                }catch ( e : Exception ){
                    // Only exceptions are kept. If every try got a non-2xx response, this stays
                    // null and the generic "All hosts retry failed" IOException is thrown.
                    lastException = e
                    LLog.reportTraceLog( tag , "exception host=$host retry=$attempt e=$e" )
                }
            }
        }

        // 重试失败所有的 host
        throw lastException ?: java.io.IOException("All hosts retry failed")
    }

}
