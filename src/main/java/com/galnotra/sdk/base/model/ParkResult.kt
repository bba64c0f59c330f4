package com.galnotra.sdk.base.model

/**
 * A result handed to the game: code 0 is success, message explains a failure.
 */
data class ParkResult<T>(
    val message: String,
    val code: Int,
    val data: T?
)
