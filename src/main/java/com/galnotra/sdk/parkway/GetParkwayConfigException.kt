package com.galnotra.sdk.parkway

/**
 * The parkway config could not be fetched or was not usable; errCode is the reason (an HTTP code,
 * "-1" for a network failure, "-2" when no endpoint is configured, "10001001" for an invalid config).
 */
class GetParkwayConfigException(val errCode: String, message: String) : Exception(message)
