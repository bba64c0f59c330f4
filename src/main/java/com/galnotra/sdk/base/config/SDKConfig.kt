/*
 * Keeps process-wide SDK settings in a singleton. These include the Application and UI mode given
 * to init, a LLHConfiguration, booleans read from Android resources, and a park config JSON read
 * from assets. init must run first: it stores the application that getContext falls back to, loads
 * ParkConfig.json (its setter parses it into parkConfig), and copies resource booleans into
 * writableConfigBundle. Setting locale replaces the context used for resource lookups with one
 * configured for that locale. Many properties also have a function form under a different JVM
 * name, so both forms can coexist.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.model.LLHSDKEnvironment
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.ParkwayEnvType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject

object SDKConfig {
    @Volatile
    private var _app: Application? = null

    @Volatile
    private var _isWithoutUI = false

    fun init(application: Application, isWithoutUI: Boolean) {
        _app = application
        _isWithoutUI = isWithoutUI
        //read Park Config from assets
        parkConfigJson = AndroidResConfig.readContentFromAsset(application, "ParkConfig.json")
        // Runs after _app is set because the resource lookups use getContext; with no context each
        // key would just get false.
        initConfigBundleFromAndroidRes()
    }

    val application: Application?
        get() = _app

    val isWithoutUI: Boolean
        get() = _isWithoutUI

    @Volatile
    private var configuration = LLHConfiguration()

    fun initConfiguration(configuration: LLHConfiguration) {
        this.configuration = configuration
    }

    /**
     * 可写的配置项
     */
    val writableConfigBundle = Bundle()

    private fun initConfigBundleFromAndroidRes() {
        val readFromAndroidRes = arrayOf(
            "lilith_sdk_is_foreign",
            "lilith_sdk_switcher_pay_google"
        )
        // Each listed key gets its resource value, or false when the resource is absent.
        for (boolKey in readFromAndroidRes) writableConfigBundle.putBoolean(
            boolKey,
            getAndroidBoolRes(boolKey)
        )
    }

    private fun getAndroidBoolRes(
        key: String,
        defValue: Boolean = false
    ): Boolean {
        // The non-null assertion holds because every path of getConfigValue returns either a
        // resource value or the non-null default.
        return AndroidResConfig.getConfigValue(getContext(), key, defValue)!!
    }

    private fun getAndroidStringRes(
        key: String,
        defValue: String = ""
    ): String {
        return AndroidResConfig.getConfigValue(
            getContext(), key, defValue
        )!!
    }

    /**
     * Returns -1 when the integer resource is absent.
     */
    private fun getAndroidIntegerRes(key: String, defValue: Int = -1): Int {
        return AndroidResConfig.getConfigValue(
            getContext(), key, defValue
        )!!
    }

    var parkConfigJson: String? = null
        set(json) {
            field = json
            // Blank or malformed JSON sets parkConfig to null while the raw text stays in the
            // field.
            parkConfig = parseParkConfig(json)
        }
    @Volatile
    var isShowCustomDialog = false
    var storeRegion: String? = ""

    fun getParkConfigString(key: String): String {
        // Yields "" both when no park config is loaded and when the key is missing.
        return parkConfig?.optString(key)?: ""
    }

    fun hasParkConfig(): Boolean {
        return parkConfig != null
    }

    /**
     * Returns null when no config is loaded, the key is absent or the value is not an array; empty
     * entries are dropped, so ["a", "", 3] becomes ["a", "3"].
     */
    fun getParkConfigStringList(key: String): List<String>? {
        val config = parkConfig ?: return null
        if (!config.has(key)) return null
        val jsonArray = config.optJSONArray(key) ?: return null
        val result: MutableList<String> = ArrayList(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            val value = jsonArray.optString(i)
            if (value.isNotEmpty()) result.add(value)
        }
        return result
    }

    private fun parseParkConfig(json: String?): JSONObject? {
        if (json.isNullOrBlank()) return null
        return try {
            JSONObject(json)
        } catch (ignore: Exception) {
            null
        }
    }

    fun getContext(): Context? {
        // Once locale has been set, its configured context takes priority over the application.
        return _overrideContext?: _app
    }

    var locale: Locale = Locale.getDefault()
        set(value) {
            field = value
            val configuration = Configuration()
            configuration.setLocale(value)
            // If locale is set before init, _app is null and the override stays null, so lookups
            // keep using the application context once init runs.
            _overrideContext = _app?.createConfigurationContext(configuration)
        }

    @Volatile
    private var parkConfig: JSONObject? = null

    @Volatile
    private var _overrideContext: Context? = null

    val configParams = ConfigParmsInfo()

    @Volatile
    var isAudit = false
    val isForeign: Boolean
        get() = getAndroidBoolRes("lilith_sdk_is_foreign")
    val publisher: PublisherType
        get() = configuration.publisherType?: PublisherType.TYPE_LILITH
    val isFarlight: Boolean
        get() = publisher === PublisherType.TYPE_FARLIGHT

    val envId: String
        get() = configuration.envId?: ""
    val area: AreaCodeType
        get() = configuration.areaCodeType?: AreaCodeType.TYPE_ABROAD

    val isVietnam: Boolean
        get() = (area == AreaCodeType.TYPE_VIETNAM) && isForeign

    val isDebug: Boolean
        get() = configParams.isSDKDebug()


    val currentParkwayEnv: ParkwayEnvType
        get() = ParkwayEnvType.fromParkwayEnv(configParams.getParkwayEnv())

    @get:JvmName("getReadOnlyConfigBundle")
    val readOnlyConfigBundle: Bundle
        get() = Bundle(writableConfigBundle)

    @Volatile
    var isUseAdKit = false

    @Volatile
    var isEEA = false

    @Volatile
    var slsInfo: String? = null
    /**
     * 是否为出版模式
     */
    val isPublication: Boolean
        get() {
            // Returns false without a context even when a park config has been loaded.
            if (getContext() == null) {
                return false
            }
            return parkConfig?.optBoolean("park_compliance_mode", false)?: false
        }

    /**
     * 'mainland' means domestic, 'taiwan' means Taiwan, 'vietnam' means Vietnam, other means unknown
     */
    fun isComplicanceMode(): ComplicanceMode {
        if (getContext() == null) {
            return ComplicanceMode.UNKNOW
        }
        if (!isPublication) {
            return ComplicanceMode.UNKNOW
        }
        val region = parkConfig?.optString("park_game_publish_region")
        // For example, park_compliance_mode true with region "taiwan" gives TAIWAN, and a missing
        // region reads as "" and gives UNKNOW.
        return when (region) {
            "mainland" -> ComplicanceMode.DOMESTIC
            "taiwan" -> ComplicanceMode.TAIWAN
            "vietnam" -> ComplicanceMode.VIETNAM
            else -> ComplicanceMode.UNKNOW
        }
    }

    fun getLlhSDKEnvironment(): LLHSDKEnvironment {
        return configuration.llHSDKEnvironment
    }

    // Kotlin callers use both the property and the getter form of these members; the getter forms
    // below carry other JVM names so that Java keeps the property getters.
    @get:JvmName("getContextProperty")
    val context: Context?
        get() = getContext()

    /**
     * These function forms return the same values as the matching properties.
     */
    @JvmName("configParamsOf")
    fun getConfigParams(): ConfigParmsInfo = configParams

    @JvmName("isForeignOf")
    fun isForeign(): Boolean = isForeign

    @JvmName("isPublicationOf")
    fun isPublication(): Boolean = isPublication

    @JvmName("isDebugOf")
    fun isDebug(): Boolean = isDebug

    @JvmName("isWithoutUIOf")
    fun isWithoutUI(): Boolean = isWithoutUI

    @JvmName("readOnlyConfigBundleOf")
    fun getReadOnlyConfigBundle(): Bundle = readOnlyConfigBundle

    @JvmName("localeOf")
    fun getLocale(): Locale = locale

    @JvmName("storeRegionOf")
    fun getStoreRegion(): String? = storeRegion

    @JvmName("envIdOf")
    fun getEnvId(): String = envId

    @JvmName("applicationOf")
    fun getApplication(): Application? = application
}
