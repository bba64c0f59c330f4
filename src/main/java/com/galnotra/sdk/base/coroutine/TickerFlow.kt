package com.galnotra.sdk.base.coroutine

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 构建一个Flow，这个Flow每隔一定的时间发射一个值
 * @param periodMillis 间隔的时间
 * @param initialDelayMillis 初始延迟的时间
 * @return Flow，这是一个冷流，在有消费者的时候才开始每隔一定的时间发射一个值，没有消费者的话是不占用资源的
 */
fun tickerFlow(periodMillis: Long, initialDelayMillis: Long = periodMillis): Flow<Unit> {
    return flow {
        //初始延迟
        delay(initialDelayMillis)
        emit(Unit)
        //按照规定的间隔时间发射
        while (true) {
            delay(periodMillis)
            emit(Unit)
        }
    }
}
