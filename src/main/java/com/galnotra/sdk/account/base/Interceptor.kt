/*
 * A chain of responsibility for suspend calls: each Interceptor gets a request plus a Chain, and
 * calling proceed hands the request to the next interceptor. InterceptorChain holds the shared
 * list and context and moves forward by index.
 */
package com.galnotra.sdk.account.base

/**
 * 拦截器链中的一环：处理请求，交给下一环，并可处理其响应或异常
 */
interface Interceptor<Rq, Rs, C> {

    suspend fun intercept(request: Rq, chain: Chain<Rq, Rs, C>): Rs
}

/**
 * 拦截器看到的链：[proceed] 把请求交给后面的拦截器
 */
interface Chain<Rq, Rs, C> {

    val context: C

    suspend fun proceed(request: Rq): Rs
}

/**
 * 按列表顺序执行拦截器，最后一个拦截器必须给出响应（不再调用 proceed）
 */
class InterceptorChain<Rq, Rs, C>(
    private val interceptors: List<Interceptor<Rq, Rs, C>>,
    override val context: C,
    private val index: Int = 0,
) : Chain<Rq, Rs, C> {

    override suspend fun proceed(request: Rq): Rs {
        check(index < interceptors.size) { "no interceptor gives a response" }
        // Every call builds a new chain one step further on, so each interceptor moves down the
        // list without changing shared state.
        val next = InterceptorChain(interceptors, context, index + 1)
        return interceptors[index].intercept(request, next)
    }
}
