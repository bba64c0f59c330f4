/*
 * Loads the parkway and report configs for an environment id from local storage, trying three
 * sources in turn: raw JSON strings in a private SharedPreferences file, objects saved through
 * ObjectSaveUtil, and bundled asset files. Each source returns a ConfigPair only when both configs
 * are present. The raw sources are passed through toTyped, and putRawCache writes the same keys
 * that getRawCache reads.
 */
package com.galnotra.sdk.parkway

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ObjectSaveUtil
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

class ParkwayLocalConfigManager {

  private val context: Context?
    get() = SDKConfig.getContext()

  /**
   * With LazyThreadSafetyMode.NONE the value is not synchronized, and a null context on first
   * access is stored, so later calls also get null.
   */
  private val cacheSp: SharedPreferences? by lazy(
    mode = LazyThreadSafetyMode.NONE,
  ) {
    SDKConfig.getContext()?.getSharedPreferences(
      "parkway_config",
      Context.MODE_PRIVATE,
    )
  }

  fun getLocalConfig(
    envId: String,
  ): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
    val rawConfig = getRawCache(envId)
    // A null result falls through in order: raw cache, then legacy objects, then assets.
    return rawConfig.toTyped()
      ?: getLegacyCache(envId)
      ?: getRawAssetConfig(envId).toTyped()
  }

  fun getLegacyCache(envId: String): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
    val context = this.context ?: return null

    return try {
      val parkWayInfo = ObjectSaveUtil.readObject(context, "parkway_info_" + envId) as? ParkWayInfo
      val reportJson = ObjectSaveUtil.readObject(context, "report_json_info_" + envId) as? ReportJsonInfo

      if (parkWayInfo != null && reportJson != null) {
        // -1 stands for a config with no stored fetch time.
        ConfigPair(parkWayInfo, reportJson, -1, "legacy cache")
      } else {
        null
      }
    } catch (throwable: Throwable) {
      LLog.e(TAG, "get legacy cache fail", throwable)
      null
    }
  }

  fun getRawCache(envId: String): ConfigPair<String, String>? {
    val cacheSp = this.cacheSp ?: return null

    val parkwayJson = cacheSp.getString("$envId.parkway.json", null)
    val reportJson = cacheSp.getString("$envId.report.json", null)
    // Gives -1 when no timestamp was saved for this envId.
    val timestamp = cacheSp.getLong("$envId.timestamp", -1)

    if (parkwayJson == null || reportJson == null) {
      return null
    }

    return ConfigPair(parkwayJson, reportJson, timestamp, "raw cache")
  }

  fun putRawCache(
    envId: String,
    config: ConfigPair<String, String>,
  ) {
    val cacheSp = this.cacheSp ?: return

    // apply() writes in the background, and the key names must match those in getRawCache.
    cacheSp.edit()
      .putString("$envId.parkway.json", config.parkwayConfig)
      .putString("$envId.report.json", config.reportConfig)
      .putLong("$envId.timestamp", config.timestamp)
      .apply()
  }

  private fun getRawAssetConfig(envId: String): ConfigPair<String, String>? {
    val context = this.context ?: return null
    // For envId "prod" this reads "prod.json" and "prod_report.json".
    val parkwayJson = readTextAssetOrNull(context, "$envId.json")
    val reportJson = readTextAssetOrNull(context, "${envId}_report.json")

    return when {
      parkwayJson != null && reportJson != null -> ConfigPair(parkwayJson, reportJson, -1, "raw asset")
      else -> null
    }
  }

  private fun readTextAssetOrNull(context: Context, filename: String): String? {
    // Any exception, including a missing asset, gives null.
    return runCatching {
      context.assets.open(filename)
        .bufferedReader()
        .use { it.readText() }
    }.getOrNull()
  }

  companion object {
    const val TAG = "ParkwayLocalConfigManager"
  }
}
