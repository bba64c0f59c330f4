package com.galnotra.sdk.parkway

import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

/**
 * Gets the raw config json strings from the network endpoints
 *
 * @param isForeign used to select the endpoints
 * @param isFarlight used to select the endpoints
 * @param envId the environment id of the config
 * @return the raw config
 * @throws GetParkwayConfigException if no endpoint returned both configs
 */
internal suspend fun ParkwayRemoteConfigManager.getRawConfig(
  isForeign: Boolean,
  isFarlight: Boolean,
  envId: String,
): ConfigPair<String, String> = supervisorScope {
  var parkwayJsonResult: Result<String>? = null
  var reportJsonResult: Result<String>? = null

  // Endpoints are tried in order, and both configs are fetched concurrently from each one.
  for (endpoint in ParkwayEndpoint.getEndpointList(isForeign, isFarlight)) {
    val parkwayJsonDeferred = async { fetchParkwayConfig(endpoint, envId) }
    val reportJsonDeferred = async { fetchReportConfig(endpoint, envId) }

    // await both jsons, keeping failures as results
    parkwayJsonResult = runCatching { parkwayJsonDeferred.await() }
    reportJsonResult = runCatching { reportJsonDeferred.await() }
    val parkwayJson = parkwayJsonResult.getOrNull()
    val reportJson = reportJsonResult.getOrNull()

    // return only when both results are not null
    if (parkwayJson == null || reportJson == null) {
      continue
    }

    return@supervisorScope ConfigPair(
      parkwayConfig = parkwayJson,
      reportConfig = reportJson,
      timestamp = System.currentTimeMillis(),
      tag = "network",
    )
  }

  // rethrow the failure of the last attempt, if any
  parkwayJsonResult?.getOrThrow()
  reportJsonResult?.getOrThrow()

  // Only reached when the endpoint list is empty, since a finished loop means the last attempt had
  // a failure.
  throw GetParkwayConfigException("-2", "no result")
}
