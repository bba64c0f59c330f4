/*
 * Gives MutableMap a compute-style update. computeCompat forwards to compute, while computeBelowN
 * rebuilds the same insert, replace and remove rules by hand.
 */
package com.galnotra.sdk.base.spi

inline fun <K, V> MutableMap<K, V>.computeCompat(lock: Any, key: K, noinline remappingFunction: (key: K, value: V?) -> V?): V? {
    return compute(key, remappingFunction)
}

/**
 * get, put and remove are only atomic together under lock, so every caller of a given map must
 * pass the same lock object.
 */
fun <K, V> MutableMap<K, V>.computeBelowN(lock: Any, key: K, remappingFunction: (key: K, value: V?) -> V?): V? {
    return synchronized(lock) {
        val oldValue = get(key)
        val newValue = remappingFunction(key, oldValue)

        // 模拟JDK 8中compute方法的删除逻辑：
        // 1. 如果新值不为空，无论原有值是否为空都保存新值
        // 2. 如果新值为空但原有值不为空，删除原key
        // 3. 如果新值和原有值都为空，不需要删除（原本就不存在）
        if (newValue != null) {
            put(key, newValue)
            return@synchronized newValue
        } else if (oldValue != null) {
            remove(key)
            return@synchronized null
        } else {
            // 新旧值都为空，什么都不需要做
            // 但需要明确返回null，因为如果key原本就不存在，我们不应该创建空条目
            return@synchronized null
        }
    }
}
