/*
 * Lets a Boolean branch be written as an expression: yes or no wraps the block's result in
 * WithData when the condition matches and gives Otherwise if not, and otherwise then unwraps the
 * data or runs its fallback block.
 */
package com.galnotra.sdk.base.ext

/**
 * Boolean扩展的结果类型BooleanExt
 */
sealed class BooleanExt<out T>

/**
 * BooleanExt的子类型之一，持有data
 */
data class WithData<T>(val data: T) : BooleanExt<T>()

/**
 * BooleanExt的子类型之一，表示Otherwise
 */
object Otherwise : BooleanExt<Nothing>()

/**
 * 若为true返回一个封装了block()的WithData，反之Otherwise
 */
inline fun <T> Boolean.yes(block: () -> T) =
    when {
        /**
         * The block is only evaluated on this branch, so a false receiver never runs it.
         */
        this -> WithData(block())
        else -> Otherwise
    }

/**
 * 若为false返回一个封装了block()的WithData，反之Otherwise
 */
inline fun <T> Boolean.no(block: () -> T) =
    when {
        this -> Otherwise
        else -> WithData(block())
    }

/**
 * 若为WithData返回data，反之block()
 */
inline fun <T> BooleanExt<T>.otherwise(block: () -> T) =
    when (this) {
        is WithData -> data      // 有数据的情况，走这里
        is Otherwise -> block()  // 没有数据的情况走这里
    }
