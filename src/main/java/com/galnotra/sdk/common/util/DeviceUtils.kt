/*
 * Gathers device, telephony, locale, hardware and display facts for the SDK through independent
 * static methods. Each method reads a platform service, a /proc file or shell output and falls
 * back to an empty string, null, false or -1 on failure. Many identifiers are kept in private
 * fields after the first read, so a later call returns the stored value, even an empty one,
 * without asking the platform again. The advertising ID adds a SharedPreferences layer and a
 * single-thread background fetch for main-thread callers. getQuickLoginPlayerID chains the
 * identifier helpers, and the nested SystemProperties object reads build properties via getprop.
 */
package com.galnotra.sdk.common.util

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.Formatter
import android.view.Surface
import android.view.WindowManager
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.GPUProbe
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ext.safeLet
import com.galnotra.sdk.check.lib.LilithProtectorCheck
import com.galnotra.sdk.common.callback.DeviceCheckCallback
import com.seltavo.util.GooglePlayServicesClient

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * device info utils
 *
 */
object DeviceUtils {
    private const val TAG = "DeviceUtils"
    /**
     * Caches for the telephony device ID, the Android ID and the SIM serial. Null means the value
     * has not been read yet. Any string, including an empty one stored after a missing permission
     * or an exception, is returned as is by later calls.
     */
    private var deviceIdCache: String? = null
    private var androidIdCache: String? = null
    private var simSerialNumberCache: String? = null

    // gaid
    @Volatile
    private var googleAdIdCache: String? = null
    /**
     * Same null-means-unread rule as the fields above, for the carrier name, the Wi-Fi MAC and
     * Build.MODEL.
     */
    private var networkOperatorNameCache: String? = null
    private var macCache: String? = null
    private var modelCache: String? = null
    /**
     * Holds the result of getDecisionId. Unlike the nullable caches, empty here means not
     * computed, so an empty result is looked up again on the next call.
     */
    private var decisionCache: String = ""

    /**
     * User agent taken from a WebView and filled by getUserAgent. A null or blank value makes that
     * method create a WebView again.
     */
    private var ua: String? = ""
    /**
     * Computed on first access and then fixed for the life of the process: 32 hex characters from
     * getRandomString followed by the current epoch milliseconds, usually 13 digits.
     */
    private val logSessionId: String by lazy {
        getRandomString() + System.currentTimeMillis()
    }

    /**
     * Last score delivered by deviceCheck to isEmulatorByDeviceCheck. It is volatile so that a
     * value written from the callback's thread is visible to later readers.
     */
    @Volatile
    private var _emulatorScore: Int = 0

    /**
     * SHA-256 hex of the DRM device ID, filled by dRMId. An empty string is stored when the read
     * fails, so the read is not tried again.
     */
    private var dRMIdCache: String? = null

    /**
     * Trims the value, then deletes every tab, carriage return and line feed inside it; for
     * example " a\tb\n " becomes "ab". Null or empty input returns an empty string. Other
     * whitespace, such as inner spaces, is kept.
     */
    @JvmStatic
    fun replaceChar(str: String?): String {
        var str = str
        try {
            if (str != null && str.length > 0) {
                str = str.trim()
                // The find check only skips replaceAll when no tab, CR or LF is present; the
                // result is the same either way.
                val matcher = REPLACE_BLANK.matcher(str)
                if (matcher.find()) {
                    str = matcher.replaceAll("")
                }
            }
        } catch (e: Exception) {
            LLog.e(TAG, "replaceChar", e)
        }
        return str ?: ""
    }

    /**
     * Returns the telephony device ID with replaceChar applied, read once and cached. Without
     * READ_PHONE_STATE, or with a null context, the cache becomes an empty string and stays that
     * way for the rest of the process, even if permission is granted later.
     */
    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        if (deviceIdCache == null) {
            if (context != null) {
                val contextOrNull =
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        context
                    } else null
                deviceIdCache = contextOrNull?.let {
                    var imei = ""
                    try {
                        val tm = it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // A null deviceId becomes an empty string through replaceChar. Any
                        // exception, such as a SecurityException from the platform, leaves imei
                        // empty.
                        imei = replaceChar(tm.deviceId)
                    } catch (e: Exception) {
                        LLog.d(TAG, "getDeviceId: fail ${e.message}")
                    }
                    imei
                } ?: run {
                    ""
                }

            } else {
                deviceIdCache = ""
            }
        }
        return deviceIdCache
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once into androidIdCache. A null context returns an empty
     * string without touching the cache. An exception stores an empty string, so later calls
     * return it without retrying.
     */
    @JvmStatic
    fun getAndroidId(context: Context?): String {
        var android_id = ""
        if (context != null) {
            val id = try {
                if (androidIdCache == null) {
                    androidIdCache = replaceChar(
                        Settings.Secure.getString(
                            context.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    )
                }
                androidIdCache
            } catch (e: Exception) {
                LLog.e("getAndroidId", e.toString())
                androidIdCache = ""
                ""
            }
            if (id != null) {
                android_id = id
            }
        }
        return android_id
    }

    /**
     * Returns the advertising ID when it is non-empty, otherwise the DRM-derived hash. dRMId never
     * returns null, so the second branch always returns, and the result is an empty string when
     * both sources fail. A null context returns null.
     */
    @JvmStatic
    fun getMustDeviceId(context: Context?): String? {
        var device_id: String? = null
        if (context != null) {
            try {
                // On the main thread getGoogleAdId can return an empty string while it schedules a
                // background fetch. In that case the first main-thread call here falls through to
                // the DRM hash.
                device_id = getGoogleAdId(context)
                if (!TextUtils.isEmpty(device_id)) {
                    return device_id
                }

                device_id = dRMId
                if (device_id != null) {
                    return device_id
                }
            } catch (e: Exception) {
                LLog.e("getMustDeviceId", e.toString())
                device_id = ""
            }
        }
        return device_id
    }

    /**
     * Runs the protector check on the application context and passes its score to the callback and
     * to the trace log. The score starts at 0 and is reported as whatever the check's result
     * lambda has set by the time check returns. A null context or an exception reports 0.
     */
    @JvmStatic
    fun deviceCheck(
        context: Context?,
        deviceCheckCallback: DeviceCheckCallback?
    ) {
        var score = 0
        if (context != null) {
            try {
                LilithProtectorCheck.check(context.applicationContext) { result ->
                    score = result
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LLog.re(
                    "deviceCheck",
                    "checkScore: $e"
                )
            }
        }
        // The callback is invoked on the calling thread after check returns, so it runs even when
        // the check threw.
        deviceCheckCallback?.checkScore(score)
        LLog.reportTraceLog(
            "deviceCheck",
            "checkScore: $score"
        )
    }

    /**
     * Derives a stable hex identifier from the DRM framework's device-unique ID. The raw bytes are
     * hashed with SHA-256 and turned into 64 uppercase hex characters by bytesToHex. The value is
     * computed once; any failure, such as the scheme being unsupported, caches an empty string.
     */
    @get:JvmStatic
    val dRMId: String

        get() {
            if (dRMIdCache == null) {
                try {
                    // The two longs are the most and least significant halves of the UUID that
                    // selects the DRM scheme passed to MediaDrm.
                    val WIDEVINE_UUID =
                        UUID(-1301668207276963122L, -6645017420763422227L)
                    val wvDrm =
                        MediaDrm(WIDEVINE_UUID)
                    val widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                    // Only the digest is returned, never the raw bytes. The same device bytes
                    // always give the same 32-byte digest.
                    val digest = MessageDigest.getInstance("SHA-256")
                    digest.update(widevineId)
                    val bytes = digest.digest()
                    dRMIdCache = bytesToHex(bytes)
                } catch (e: Exception) {
                    LLog.d(TAG, "get dRMId fail", e)
                    dRMIdCache = ""
                }
            }
            return dRMIdCache ?: ""
        }

    /**
     * Converts each byte to two hex digits and uppercases the whole string with the default
     * locale. Masking with 0xFF first maps negative bytes into 0..255: -1 becomes 255 and gives
     * "ff", while 10 gives "a", which is padded to "0a". So [10, -1] yields "0AFF". An empty array
     * returns an empty string.
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val b = bytes
        var s = ""
        var tmp = ""
        for (aB in b) {
            tmp = Integer.toHexString(aB.toInt() and 0xFF)
            s = if (tmp.length == 1) s + "0" + tmp else s + tmp
        }
        return s.uppercase(Locale.getDefault()) //字母大写
    }

    //  gaid缓存key
    private const val GAID_CACHE_KEY = "google_aid"

    /**
     * 同步获取 GAID。
     *
     * 内部有双重机制：
     *   1. 先返回 SharedPreferences 缓存（如果有）；
     *   2. 必要时阻塞调用 GooglePlayServicesClient 获取（可能耗时，需在后台线程使用）。
     */
    @JvmStatic
    fun getGoogleAdId(context: Context?): String {
        // 1) 先读取 SP 缓存
        val cached = getGoogleAdIdFromCache(context)
        // A blank stored value counts as missing, so a cached empty string never short-circuits
        // the lookup.
        if (cached.isNotBlank()) return cached

        // 2) 真正去系统获取
        val freshId = getGoogleAdIdInstantly(context) ?: return ""
        // 3) 更新 SP 缓存
        if (freshId.isNotBlank()) {
            // The preferences file name is the package name plus ".device_info", the same file
            // getGoogleAdIdFromCache reads. Only non-blank IDs are written, so the empty string
            // produced after a failure is never persisted.
            val sp = context?.getSharedPreferences(
                context.packageName + ".device_info",
                Context.MODE_PRIVATE
            )
            sp?.edit()?.putString(
                GAID_CACHE_KEY,
                freshId
            )?.apply()
        }
        replaceChar(freshId)
        // The value returned is the one from getGoogleAdIdInstantly, which fetchGoogleAdIdBlocking
        // has already trimmed.
        return freshId
    }

    /**
     * 读取 SP 中缓存的 GAID
     */
    fun getGoogleAdIdFromCache(context: Context?): String {
        // Returns the stored advertising ID passed through replaceChar. A null context or an
        // absent entry gives an empty string.
        return context?.let {
            val sp = it.getSharedPreferences(
                it.packageName + ".device_info",
                Context.MODE_PRIVATE
            )
            replaceChar(sp.getString(GAID_CACHE_KEY, ""))
        } ?: ""
    }

    //  用于异步拉取 GAID 的线程池，核心 0 线程，最大 1 线程，存活 30s
    private val gaidExecutor: ThreadPoolExecutor by lazy {
        // With zero core threads, a maximum of one and an unbounded LinkedBlockingQueue, tasks
        // wait in the queue and run one after another on a single worker. That worker exits after
        // 30 idle seconds. Both the async API and the main-thread prefetch share this thread.
        ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        )
    }

    //是否正在后台获取 GAID
    private val googleAdIdFetching = AtomicBoolean(false)

    /**
     * 异步获取 GAID，完成后回调给调用方
     */
    @JvmStatic
    fun getGoogleAdIdAsync(context: Context?, callback: CommonResultCallback<String>?) {
        // Runs the full getGoogleAdId on the executor's worker, which is not the main thread, so
        // the blocking Play services path is taken. The callback is invoked on that worker thread.
        gaidExecutor.execute {
            val gaid = getGoogleAdId(context)
            callback?.onCallback(gaid)
        }
    }

    /**
     * 实际去系统 Google Play Services 拿 GAID。
     * 主线程只返回内存缓存，并在后台预取；子线程阻塞获取。
     */
    private fun getGoogleAdIdInstantly(context: Context?): String? {
        if (context == null) return null

        // Whether blocking is allowed depends on the thread. On the main thread only the memory
        // cache is returned; on any other thread the call waits for the fetch.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        return if (isMainThread) {
            // 如果已有内存缓存，直接返回
            if (googleAdIdCache != null) {
                return googleAdIdCache
            }
            // 如果没有缓存，则启动后台预取，并且当次返回 null
            if (googleAdIdFetching.compareAndSet(
                    false,
                    true
                )
            ) {
                // The compareAndSet above lets only one prefetch be queued at a time. The flag is
                // cleared in finally, so even a failed fetch lets the next main-thread call
                // schedule another.
                gaidExecutor.execute {
                    try {
                        fetchGoogleAdIdBlocking(context)
                    } finally {
                        googleAdIdFetching.set(false)
                    }
                }
            }
            // On the first main-thread call this is still null, because the fetch has only been
            // queued. getGoogleAdId turns that null into an empty string.
            googleAdIdCache
        } else {
            fetchGoogleAdIdBlocking(context)
        }
    }

    /**
     * 阻塞获取 GAID，仅在内存缓存为空时才去请求。
     */
    private fun fetchGoogleAdIdBlocking(context: Context): String? {
        // Asks Play services only while googleAdIdCache is null; a non-null cache, even an empty
        // one, is returned directly. A null info or null ID keeps the cache null, so a later call
        // asks again. An exception stores an empty string, which stops further requests for the
        // rest of the process.
        return try {
            if (googleAdIdCache == null) {
                val info = GooglePlayServicesClient.getGooglePlayServicesInfo(context)
                googleAdIdCache = info?.gpsAdid?.trim()
                LLog.d(
                    "DeviceUtils",
                    "getGoogleAdIdInstantly: $googleAdIdCache"
                )
            }
            googleAdIdCache
        } catch (e: Exception) {
            LLog.d(
                "DeviceUtils",
                "getGoogleAdIdInstantly fail ${e.message}"
            )
            googleAdIdCache = ""
            googleAdIdCache
        }
    }


    /**
     * Maps a locale to the SDK's language code. Usually this is just the language part. Chinese is
     * folded to zh_CN or zh_TW, Brazilian Portuguese stays pt_BR and "in" is rewritten to "id".
     * For example zh_HK gives zh_TW, pt_BR gives pt_BR and de_DE gives de.
     */
    @JvmStatic
    fun getLilithLanguageCode(locale: Locale): String {
        val lowerCase = locale.toString().lowercase()
        var language = locale.language
        if (locale.language == "zh") {
            // Only the exact string zh_CN survives unchanged; every other Chinese locale starts as
            // zh_TW. An explicit Hans or Hant script in the locale string then overrides that
            // choice, with Hant checked last; for example zh_SG_#Hans gives zh_CN.
            language = if (locale.toString() == "zh_CN") locale.toString() else "zh_TW"
            if (lowerCase.contains("hans")) {
                language = "zh_CN"
            }
            if (lowerCase.contains("hant")) {
                language = "zh_TW"
            }
        }
        // fr_FR already has the language fr, so this branch leaves the result as it was.
        if (locale.language == "fr" && locale.toString() == "fr_FR") {
            language = "fr"
        }
        if (locale.language == "pt" && locale.country == "BR") {
            language = "pt_BR"
        }
        if ("in" == locale.language) {
            language = "id"
        }
        LLog.d(
            "lilith",
            "System language $language"
        )
        // Locale.getLanguage returns an empty string rather than null when no language is set, so
        // the assertion holds.
        return language!!
    }

    /**
     * 检测google广告追踪是否开启
     *
     * @param context 上下文
     * @return boolean true-开启,false-未开启
     */
    @JvmStatic
    fun isLimitAdTrackingEnabled(context: Context?): Boolean {
        // Returns the isTrackingEnabled flag from the Play services info as is. It returns false
        // when the context is null, when the info or the flag is missing, or when the call throws.
        if (context != null) {
            try {
                val googlePlayServicesInfo =
                    GooglePlayServicesClient.getGooglePlayServicesInfo(context)
                if (googlePlayServicesInfo != null) {
                    val isTrackingEnabled = googlePlayServicesInfo.isTrackingEnabled
                    if (isTrackingEnabled != null) {
                        return isTrackingEnabled
                    }
                }
                return false
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return false
    }

    /**
     * Reads the SIM serial once when READ_PHONE_STATE is granted. Without the permission or a
     * context, the cache becomes an empty string and is returned from then on. An exception also
     * stores and returns an empty string.
     */
    @JvmStatic
    fun getSerialNumber(context: Context?): String? {
        try {
            if (simSerialNumberCache == null) {
                val manager =
                    if (context != null && ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        context.getSystemService(
                            Context.TELEPHONY_SERVICE
                        )
                    } else null
                simSerialNumberCache = (manager as? TelephonyManager)?.simSerialNumber ?: ""
            }
            return simSerialNumberCache
        } catch (e: Exception) {
            e.printStackTrace()
        }
        simSerialNumberCache = ""
        return ""
    }

    /**
     * Same caching and permission rule as getSerialNumber, applied to the network operator name
     * after replaceChar.
     */
    @JvmStatic
    fun getDeviceCarrier(context: Context?): String? {
        try {
            if (networkOperatorNameCache == null) {
                val manager =
                    if (context != null && ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        context.getSystemService(
                            Context.TELEPHONY_SERVICE
                        )
                    } else null
                networkOperatorNameCache = (manager as? TelephonyManager)?.networkOperatorName ?: ""
                networkOperatorNameCache = replaceChar(networkOperatorNameCache)
            }
            return networkOperatorNameCache
        } catch (e: Exception) {
            e.printStackTrace()
        }

        networkOperatorNameCache = ""
        return ""
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info once, trimmed. A null context skips the
     * read and returns whatever is cached, which is null before the first read. An exception
     * caches an empty string.
     */
    @JvmStatic
    fun getMacAddress(context: Context?): String? {
        try {
            if (macCache == null && context != null) {
                val wifiMgr = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiMgr.connectionInfo
                macCache = (wifiInfo?.macAddress?.trim() ?: "")
            }
        } catch (e: Exception) {
            LLog.d(TAG, "getMac fail ${e.message}")
            macCache = ""
        }
        return macCache
    }


    /**
     * Returns the type name of the active network, such as WIFI or MOBILE. It returns null when
     * there is no context, no active network or the lookup failed.
     */
    @JvmStatic
    fun getNetworkType(context: Context?): String? {
        if (context != null) {
            val networkInfo = getNetworkInfo(context)
            if (networkInfo != null) {
                return networkInfo.typeName
            }
        }
        return null
    }

    /**
     * Uses the deprecated activeNetworkInfo. Null means either no active network or a failure, and
     * a failure is logged.
     */
    @JvmStatic
    fun getNetworkInfo(context: Context?): NetworkInfo? {
        return if (context != null) {
            try {
                (context.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager).activeNetworkInfo
            } catch (e: Exception) {
                LLog.e(TAG, "getNetworkInfo fail ${e.message}")
                null
            }
        } else null
    }

    /**
     * Reads the subscriber ID on every call, without caching, and passes it through replaceChar. A
     * missing permission, a null context, a null ID or an exception all give an empty string.
     */
    @JvmStatic
    fun getIMSI(context: Context?): String {
        return try {
            ((if (context != null && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) context.getSystemService(
                Context.TELEPHONY_SERVICE
            ) else null) as? TelephonyManager)?.subscriberId
                ?.let {
                    replaceChar(it)
                }
                ?: ""
        } catch (e: Exception) {
            LLog.e(TAG, "getIMSI fail ${e.message}")
            ""
        }
    }

    /**
     * Classifies the device from the screen-size bits of the configuration. Small and normal give
     * phone, large and xlarge give tablet. Undefined sizes or a null context give null.
     */
    @JvmStatic
    fun getDeviceType(context: Context?): String? {
        context ?: return null

        // Masking keeps only the size bits, so the long and layout-direction bits packed into
        // screenLayout do not affect the result.
        val layoutSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return when (layoutSize) {
            Configuration.SCREENLAYOUT_SIZE_SMALL,
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "phone"

            Configuration.SCREENLAYOUT_SIZE_LARGE,
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "tablet"

            else -> null
        }
    }


    /**
     * Read on every access, without caching, with replaceChar applied.
     */
    @get:JvmStatic
    val deviceBrand: String
        get() = replaceChar(Build.BRAND)


    /**
     * Caches Build.MODEL after replaceChar and returns that value for the rest of the process.
     */
    @JvmStatic
    fun getDeviceModel(): String {
            if (modelCache == null) {
                modelCache = replaceChar(Build.MODEL)
            }
            if (modelCache == null) {
                modelCache = ""
            }
            return modelCache ?: ""
        }

    /**
     * Returns the configuration's locale through the deprecated locale field. It returns null when
     * the context, resources or configuration is missing.
     */
    @JvmStatic
    fun getLocal(context: Context?): Locale? {
        if (context != null) {
            val resources = context.resources
            if (resources != null) {
                val configuration = resources.configuration
                if (configuration != null) {
                    return configuration.locale
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getLocalLanguage(context: Context?): String {
        var languageCode: String? = ""
        if (context != null) {
            val locale = getLocal(context)
            if (locale != null) {
                languageCode =
                    locale.language //language string is a two-letter lowercase ISO language code eg:zh
            }
        }
        return languageCode ?: ""
    }

    /**
     * Applies the same mapping as getLilithLanguageCode to the default locale, except that French
     * has no special case. The result is computed fresh on every access. For example, zh_TW_#Hans
     * yields zh_CN and in_ID yields id.
     */
    @get:JvmStatic
    val systemLanguage: String
        get() {
            val lowerCase = Locale.getDefault().toString().lowercase()
            var language = Locale.getDefault().language
            val language2 = Locale.getDefault().language
            when (language2) {
                "pt" -> if (Locale.getDefault().country == "BR") {
                    language = "pt_BR"
                }

                "zh" -> {
                    language = if ("zh_CN" == Locale.getDefault().toString()) {
                        Locale.getDefault().toString()
                    } else {
                        "zh_TW"
                    }
                    if (lowerCase.contains("hans")) {
                        language = "zh_CN"
                    }
                    if (lowerCase.contains("hant")) {
                        language = "zh_TW"
                    }
                }

                "in" -> language = "id"
            }
            LLog.d(
                "lilith",
                "System language $language"
            )
            return language
        }

    /**
     * 获取系统版本
     *
     * @return 当前手机的版本号
     */
    @JvmStatic
    fun getOSVersion(): String = replaceChar(Build.VERSION.RELEASE)

    /**
     * 获取时区
     */
    @get:JvmStatic
    val timezoneName: String?
        get() {
            // Returns the default time zone's long display name in the default locale, not its ID.
            val tz = TimeZone.getDefault() ?: return null
            val timeZone = tz.displayName
            return timeZone
        }


    /**
     * Scans the reader line by line and returns the text after the first line of the form
     * "Hardware : value", in any letter case. The reader is closed by use. No match, a null reader
     * or an I/O error gives null.
     */
    private fun readCPUHardWareFromReader(`is`: Reader?): String? {
        if (`is` == null) return null
        try {
            BufferedReader(`is`).use { reader ->
                var line: String?
                while (null != (reader.readLine().also { line = it })) {
                    // The pattern is anchored with matches(), so the key must start the line, and
                    // the captured value runs to the line's end.
                    val matcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                        .matcher(line)
                    if (matcher.matches()) {
                        val value = matcher.group(1)
                        if (value != null) {
                            return value
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            LLog.e(
                TAG,
                "readCPUHardWareFromReader fail ${ex.message}"
            )
        }
        return null
    }


    /**
     * Returns the value from the first line that matches any of three forms, tried in order on
     * each line: Hardware, model name in any case, or Processor in exact case. The loop stops at
     * the first matching line, so in a cpuinfo that lists Processor before Hardware, the Processor
     * value is returned.
     */
    private fun readCPUModelFromReader(`is`: Reader?): String? {
        if (`is` == null) return null
        try {
            BufferedReader(`is`).use { reader ->
                var line: String?
                while (null != (reader.readLine().also { line = it })) {
                    var matcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                        .matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    matcher = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)")
                        .matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }
                    matcher = Pattern.compile("Processor\\s*:\\s*(.*)").matcher(line)
                    if (matcher.matches()) {
                        return matcher.group(1)
                    }

                }
            }
        } catch (ex: Exception) {
            LLog.e(
                TAG,
                "readCPUModelFromReader fail ${ex.message}"
            )
        }
        return null
    }

    /**
     * 获取cpu型号
     *
     * @return 当前手机的CPU信息
     */
    @get:JvmStatic
    val cPUModel: String?

        get() {
            // Reads /proc/cpuinfo directly through readCPUModelFromReader. A missing file or an
            // exception gives null.
            val file = File("/proc/cpuinfo")
            return if (file.exists()) {
                try {
                    readCPUModelFromReader(FileReader(file))
                } catch (e: Exception) {
                    LLog.e(
                        TAG,
                        "cPUModel fail ${e.message}"
                    )
                    null
                }
            } else null
        }


    @get:JvmStatic
    val cPUHardWareName: String?
        get() {
            var ret: String? = null
            try {
                // Gets cpuinfo from a cat child process rather than opening the file. The process
                // is destroyed once the reader has been drained; if it fails to start, the result
                // is null.
                val p = Runtime.getRuntime().exec("cat /proc/cpuinfo")
                ret = readCPUHardWareFromReader(InputStreamReader(p.inputStream))
                p.destroy()
            } catch (ex: Exception) {
                LLog.e(
                    TAG,
                    "cPUHardWareName fail ${ex.message}"
                )
            }
            return ret
        }


    /**
     * 设备硬件型号（比设备型号准确）
     *
     * @return 设备硬件型号
     */
    @get:JvmStatic
    val cPUModelStrictly: String?
        get() {
            var ret: String? = null
            try {
                // Same cat-based read as cPUHardWareName, but accepts any of the three line forms
                // handled by readCPUModelFromReader.
                val p = Runtime.getRuntime().exec("cat /proc/cpuinfo")
                ret = readCPUModelFromReader(InputStreamReader(p.inputStream))
                p.destroy()
            } catch (ex: Exception) {
                LLog.e(
                    TAG,
                    "cPUModelStrictly fail ${ex.message}"
                )
            }
            return ret
        }

    /**
     * Returns the MemTotal figure from /proc/meminfo in kilobytes; for example the line "MemTotal:
     * 3809232 kB" gives 3809232. A missing file, no match or a parse error gives 0.
     */
    @get:JvmStatic
    val totalMemorySize: Long
        get() {
            var totalMemorySize: Long = 0
            val file = File("/proc/meminfo")
            if (!file.exists()) {
                return 0
            }
            try {
                BufferedReader(FileReader(file)).use { localBufferedReader ->
                    var str: String?
                    var m: Matcher
                    while (null != (localBufferedReader.readLine().also { str = it })) {
                        // The lazy group plus the trailing kB strips the unit and the spaces
                        // before it, so parseLong sees only the digits.
                        m = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]")
                            .matcher(str)
                        if (m.matches()) {
                            totalMemorySize = java.lang.Long.parseLong(m.group(1))
                            return totalMemorySize
                        }
                    }
                }
            } catch (e: Exception) {
                LLog.e(
                    TAG,
                    "totalMemorySize fail ${e.message}"
                )
            }
            return totalMemorySize
        }


    /**
     * A local heuristic. CPU text from the cat read, or from the direct file read if that is
     * empty, is tested against desktop processor patterns. Then Build.MODEL is compared with a
     * short list of model names. Finally the ABI is tested for x86. If both CPU reads are empty it
     * returns false before the model and ABI checks run.
     */
    @get:JvmStatic
    @Deprecated("Use isEmulatorByDeviceCheck instead")
    val isEmulator: Boolean
        get() {
            var cpuModel = cPUModelStrictly
            val cpu_type = retrieveDeviceAbi()
            if (TextUtils.isEmpty(cpuModel)) {
                cpuModel = cPUModel
            }
            if (TextUtils.isEmpty(cpuModel)) {
                return false
            }
            // Each pattern must match the whole CPU string, since matches() is used.
            for (pattern_str in DESKTOP_CPU_PATTERNS) {
                val pattern = Pattern.compile(pattern_str)
                if (null != cpuModel && pattern.matcher(cpuModel).matches()) {
                    return true
                }
            }
            val model = Build.MODEL
            for (emulatorModel in EMULATOR_MODELS) {
                if (emulatorModel.equals(
                        model,
                        ignoreCase = true
                    )
                ) {
                    return true
                }
            }
            // Any ABI containing x86, such as x86 or x86_64, counts as an emulator; an empty ABI
            // gives false.
            return if (cpu_type.isNotEmpty()) cpu_type.contains("x86") else false
        }

    /**
     * 类型是否是模拟器
     */
    @get:JvmStatic
    val isEmulatorByDeviceCheck: Boolean
        get() {
            // Runs deviceCheck on the calling thread and compares the delivered score with a
            // threshold of 5. A score of 5 or more means emulator. A score of 0, which is what a
            // missing SDK context or a failure reports, means not.
            val start = System.currentTimeMillis()
            deviceCheck(SDKConfig.context) { score ->
                _emulatorScore = score
            }
            val duration = System.currentTimeMillis() - start
            LLog.d(
                TAG,
                "[isEmulatorByDeviceCheck] thread: ${Thread.currentThread()}, score: $_emulatorScore, duration: $duration"
            )
            return _emulatorScore >= 5
        }

    /**
     * 类型是否是模拟器, 如果是会生成一个UUID来兼容一些以设备唯一id来标识玩家的设备
     */
    @JvmStatic
    fun getEmulatorCompatUniqueId(context: Context?): String? {
        // On devices the isEmulator heuristic treats as real, returns the Android ID. On emulators
        // it returns an EMU- prefixed random ID, kept stable across calls by storing it both in
        // private preferences and in a properties file on external storage. Lookup order is
        // preferences, then the file, then a newly generated value written to both. A null context
        // returns null.
        if (context == null) {
            return null
        }
        val useRealDevice = !isEmulator
        if (useRealDevice) {
            LLog.i(TAG, "is not emulator")
            return getAndroidId(context)
        } else {
            LLog.i(TAG, "is emulator")
            val emulatorSP: SharedPreferences? =
                context.getSharedPreferences(
                    context.packageName + SPConstants.SP_NAME_SUFFIX_EMULATOR_RECORD,
                    Context.MODE_PRIVATE
                )

            var emulatorUUID: String? = null
            // 从sp读取
            if (emulatorSP?.getBoolean(SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, false) == true) {
                // The stored UUID is used only when the is_emulator flag was saved alongside it.
                emulatorUUID = emulatorSP.getString(SPConstants.SP_KEY_EMULATOR_UUID, null)
                LLog.i(TAG, "load from sp emulatorUUID $emulatorUUID")
            }

            // 从文件读取
            if (emulatorUUID.isNullOrEmpty()) {
                // When the preferences lack the ID, the value is restored from the external
                // properties file and copied back into preferences. An empty property counts as
                // absent.
                FileUtils.loadPropertiesFromFile(sdCardEmulatorUUIDRecordPath)?.let {
                    it.getProperty(EMULATOR_UUID_KEY)?.let { file ->
                        emulatorUUID = if (file.isNotEmpty()) file else null
                        emulatorUUID?.let { notNullEmulatorUUID ->
                            LLog.i(
                                TAG,
                                "load emulatorUUID $notNullEmulatorUUID"
                            )
                            emulatorSP?.edit()?.apply {
                                putBoolean(
                                    SPConstants.SP_KEY_EMULATOR_IS_EMULATOR,
                                    true
                                )
                                putString(
                                    SPConstants.SP_KEY_EMULATOR_UUID,
                                    notNullEmulatorUUID
                                )
                            }?.apply()
                        }
                    }
                }
            }


            // 生成新的
            if (emulatorUUID.isNullOrEmpty()) {
                // The new ID is EMU- plus 20 uppercase hex characters. It is saved to preferences
                // with the emulator flag first and then exported to the external file.
                emulatorUUID = genetateEmulatorUUID()
                emulatorSP?.edit()?.apply {
                    putBoolean(
                        SPConstants.SP_KEY_EMULATOR_IS_EMULATOR,
                        true
                    )
                    putString(
                        SPConstants.SP_KEY_EMULATOR_UUID,
                        emulatorUUID
                    )
                }?.apply()

                // 写入文件
                val properties = Properties().apply {
                    put(
                        EMULATOR_UUID_KEY,
                        emulatorUUID
                    )
                }
                FileUtils.exportPropertiesToFile(
                    properties,
                    sdCardEmulatorUUIDRecordPath,
                    false
                )

                LLog.i(
                    TAG,
                    "generate EmulatorUUID  $emulatorUUID"
                )
            }
            return emulatorUUID

        }

    }

    /**
     * Builds EMU- followed by 10 SecureRandom bytes written as 20 uppercase hex digits; bytes
     * starting 0x0A, 0xFF give EMU-0AFF and so on.
     */
    private fun genetateEmulatorUUID(): String {
        val bytes = ByteArray(10)
        RANDOM_SEED.nextBytes(bytes)

        val strBuf = StringBuilder("EMU-")
        for (i in 0..9) {
            strBuf.append(byteToHexString(bytes[i]))
        }
        return strBuf.toString()
    }

    //异常设备id生成
    private fun genetateOddDeviceUUID(): String {
        // Same 10-byte random format as genetateEmulatorUUID, with the LLH- prefix.
        val bytes = ByteArray(10)
        RANDOM_SEED.nextBytes(bytes)

        val strBuf = StringBuilder("LLH-")
        for (i in 0..9) {
            strBuf.append(byteToHexString(bytes[i]))
        }
        return strBuf.toString()
    }

    /**
     * Writes the high nibble and then the low nibble as hex. For 0xAB, 171 ushr 4 is 10, giving A,
     * and 171 and 15 is 11, giving B, so the result is "AB". Masking with 0xff first stops
     * negative bytes from sign-extending.
     */
    private fun byteToHexString(b: Byte): String {
        val buf = CharArray(2)
        var index = 0
        var value = b.toInt() and 0xff
        buf[index++] = UPPER_CASE_DIGITS[value ushr 4 and 0xf]
        buf[index++] = UPPER_CASE_DIGITS[value and 0xf]
        return String(buf)
    }

    /**
     * Prefers ro.product.cpu.abi and falls back to the first entry of ro.product.cpu.abilist. Both
     * values are lowercased and cached. An empty string is returned when neither property can be
     * read.
     */
    @JvmStatic
    fun retrieveDeviceAbi(): String {
        if (deviceAbi.isNotBlank()) {
            return deviceAbi
        }
        val firstAbi = getDeviceAbiList().firstOrNull()
        return firstAbi ?: ""
    }

    private var abiCache: String? = null

    @get:JvmStatic
    val deviceAbi: String

        get() {
            // A null property read is cached as an empty string, so the shell is not queried again
            // and retrieveDeviceAbi moves on to the list.
            if (abiCache == null) {
                abiCache = SystemProperties.read("ro.product.cpu.abi")?.trim()?.lowercase(Locale.getDefault()) ?: ""
            }
            return abiCache ?: ""
        }

    private var abiListCache: List<String>? = null

    private fun getDeviceAbiList(): List<String> {
        if (abiListCache == null) {
            // Splits a comma list such as "arm64-v8a,armeabi-v7a" into trimmed lowercase entries;
            // a null read caches an empty list. An empty property gives a one-item list holding an
            // empty string, and retrieveDeviceAbi returns that empty string.
            abiListCache = SystemProperties.read("ro.product.cpu.abilist")?.split(",")?.map {
                it.trim().lowercase(Locale.getDefault())
            } ?: emptyList()
        }
        return abiListCache ?: emptyList()
    }

    /**
     * Returns the configured package name. A null name throws at the non-null assertion, and that
     * exception, like any other here, is logged and turned into an empty string.
     */
    @JvmStatic
    fun getCbtPackageName(): String {
        return try {
            SDKConfig.configParams.packName!!
        } catch (e: Exception) {
            LLog.i(TAG, "getCbtPackageName fail", e)
            ""
        }
    }

    /**
     * Ignores the context and delegates to the no-argument overload, as logicalPackageName also
     * does.
     */
    @JvmStatic
    fun getCbtPackageName(context: Context?): String {
        return getCbtPackageName()
    }

    @JvmStatic
    fun logicalPackageName(): String {
        return getCbtPackageName()
    }

    /**
     * Formats total memory from ActivityManager with Formatter.formatFileSize, giving a localized
     * size string such as "3.6 GB" rather than a byte count. Exceptions are not caught here.
     */
    @JvmStatic
    fun getTotalRAM(context: Context): String {
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        return Formatter.formatFileSize(
            context,
            memInfo.totalMem
        )

    }

    /**
     * Same as getTotalRAM, but for currently available memory, which changes between calls.
     */
    @JvmStatic
    fun getAvailableRAM(context: Context): String {
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        return Formatter.formatFileSize(
            context,
            memInfo.availMem
        )
    }

    /**
     * Loads a vendor build class by reflection, calls its static getOsBrand and compares the
     * result with "harmony". Catching Throwable means an absent class or method simply gives
     * false.
     */
    @JvmStatic
    fun isHarmonyOS(): Boolean {
            return try {
                val buildExClass = Class.forName("com.huawei.system.BuildEx")
                val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
                "harmony" == osBrand
            } catch (e: Throwable) {
                false
            }
        }


    private const val SDCARD_DIR = "/.lilith_sdk_config/"
    private const val SDCARD_EMULATOR_UUID_RECORD_FILENAME = "lilith_sdk_emulator.properties"
    private const val SDCARD_ODD_DEVICE_UUID_RECORD_FILENAME = "lilith_sdk_odd_device.properties"
    private const val EMULATOR_UUID_KEY = "emulator_uuid"
    private const val ODD_DEVICE_UUID_KEY = "odd_device_uuid"

    /**
     * Full path of the emulator ID file: the external storage root, then SDCARD_DIR, then the file
     * name. It is recomputed on every access.
     */
    private val sdCardEmulatorUUIDRecordPath: String
        get() = Environment.getExternalStorageDirectory()
            .path + SDCARD_DIR + SDCARD_EMULATOR_UUID_RECORD_FILENAME

    private val sdCardOddDeviceUUIDRecordPath: String
        get() = Environment.getExternalStorageDirectory()
            .path + SDCARD_DIR + SDCARD_ODD_DEVICE_UUID_RECORD_FILENAME

    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    /**
     * Reads build properties by running getprop through a shell. Each read call parses the full
     * getprop listing into a map local to that call. If the name is missing from the listing, it
     * runs getprop with that single name as a fallback. Callers keep their own caches, as
     * deviceAbi and getDeviceAbiList do.
     */
    object SystemProperties {
        @JvmStatic
        fun read(propName: String): String? {
            val cache = HashMap<String?, String?>()

            // Uses /system/bin/sh when it exists and is executable; otherwise it relies on sh
            // being found on the PATH.
            var exePath = "/system/bin/sh"
            val file = File(exePath)
            if (!file.exists() || !file.canExecute()) {
                exePath = "sh"
            }
            // Matches lines of the form "[name]: [value]"; for example "[ro.product.cpu.abi]:
            // [arm64-v8a]" gives the name ro.product.cpu.abi and the value arm64-v8a. The value
            // may be empty, but the name must not be.
            val getPropRegex: Pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]")
            try {
                val p = Runtime.getRuntime().exec(arrayOf<String?>(exePath, "-c", "getprop"))
                if (p != null) try {
                    BufferedReader(InputStreamReader(p.getInputStream())).use { reader ->
                        while (true) {
                            val line = reader.readLine() ?: break
                            val m: Matcher = getPropRegex.matcher(line.trim())
                            if (m.find()) {
                                safeLet(
                                    m.group(1),
                                    m.group(2)
                                ) { k, v ->
                                    cache.put(
                                        k.trim(),
                                        v.trim())

                                }

                            }
                        }
                    }
                } finally {
                    // The child process is destroyed whether reading the listing finished or
                    // failed.
                    p.destroy()
                }
            } catch (ex: Exception) {
                LLog.i(
                    TAG,
                    "read fail",
                    ex
                )
            }



            // A property present in the listing is returned even when its value is empty; the
            // fallback is not run.
            if (cache.containsKey(propName)) {
                return cache[propName]
            } else {
                // Fallback: readPropInstantly returns getprop's first output line, trimmed here.
                // It returns null when the command failed or printed nothing.
                val `val` = readPropInstantly(propName)
                return `val`?.let {
                    val resultTrimmed = it.trim()
                    cache[propName] = resultTrimmed
                    return resultTrimmed
                }
            }
        }

        /**
         * Runs /system/bin/getprop with the name directly, without a shell, and returns only the
         * first output line. Stderr is merged into stdout, so any error text would be returned as
         * the value.
         */
        private fun readPropInstantly(propName: String): String? {
            var result: String? = null
            var process: Process? = null

            val cmd = arrayOf(
                GETPROP_EXECUTABLE_PATH,
                propName
            )

            try {
                process =
                    ProcessBuilder()
                        .command(*cmd)
                        .redirectErrorStream(true)
                        .start()
                BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                    result = reader.readLine()
                }
            } catch (ex: Exception) {
                LLog.i(
                    TAG,
                    "readPropInstantly fail",
                    ex
                )
                result = null
            } finally {
                process?.destroy()
            }
            return result

        }
    }

    /**
     * Preference file suffix and keys for the emulator ID record that getEmulatorCompatUniqueId
     * reads and writes.
     */
    private object SPConstants {
        const val SP_NAME_SUFFIX_EMULATOR_RECORD = ".lilith.sdk.emulator"
        const val SP_KEY_EMULATOR_IS_EMULATOR = "is_emulator"
        const val SP_KEY_EMULATOR_UUID = "uuid"

    }

    /**
     * Key under which getQuickLoginUUID stores its generated fallback ID through SPUtil.
     */
    private const val QUICK_LOGIN_UUID = "quick_login_uuid"

    /**
     * 快速登录 player id 策略
     * 1. 获取emulatorId，
     * 2. 获取google广告id或DRM id
     * 3. 如果1和2都获取不到，那么获取一个不重复的uuid(SP保存)
     */
    @JvmStatic
    fun getQuickLoginPlayerID(): String? {
        return try {
            // getEmulatorCompatUniqueId gives the Android ID on devices judged real and the stored
            // EMU- ID on emulators. A null SDK context makes it return null, and the next step is
            // tried.
            var playerID = getEmulatorCompatUniqueId(SDKConfig.context)
            if (TextUtils.isEmpty(playerID)) {
                playerID = getMustDeviceId(SDKConfig.context)
            }
            // Empty here covers both null and an empty string from getMustDeviceId, for example
            // when neither the advertising ID nor the DRM hash could be read.
            return if (TextUtils.isEmpty(playerID)) {
                getQuickLoginUUID()
            } else {
                playerID
            }
        } catch (exception: Exception) {
            LLog.d(
                "DeviceUtils",
                "getQuickLoginPlayerID: $exception"
            )
            ""
        }

    }

    /**
     * Returns the persisted 32-character random ID, creating and storing it on first use. An empty
     * stored value is treated as missing and replaced.
     */
    @JvmStatic
    fun getQuickLoginUUID(): String {
        // 判断是否存在
        var ret: String? =
            SPUtil.getString(QUICK_LOGIN_UUID, "").takeIf { !it.isNullOrEmpty() }
        if (ret == null) {
            ret = getStringRandom(32)
            SPUtil.put(QUICK_LOGIN_UUID, ret)
        }
        return ret
    }

    /***
     * 获取随机数
     * @param length 最长32位
     * @return 随机数
     * */
    @JvmStatic
    fun getStringRandom(length: Int): String {
        // Takes the first length characters of a random UUID with its dashes removed, which leaves
        // 32 hex characters; length 8 gives the first 8. Lengths above 32 return an empty string
        // at once. A negative length makes substring throw, and the current epoch milliseconds are
        // returned instead.
        var result = ""
        if (length > 32) {
            return result
        }
        try {
            result = UUID.randomUUID().toString()
            val pattern: Pattern = Pattern.compile("-")
            val matcher = pattern.matcher(result)
            result = matcher.replaceAll("")
            result = result.substring(0, length)
        } catch (e: Exception) {
            e.printStackTrace()
            return System.currentTimeMillis().toString()
        }
        return result
    }

    private const val GPU_MODEL_KEY = "GPU_MODEL"

    @JvmStatic
    fun getGPUInfo(): String {
        LLog.d(TAG, "=== getGPUInfo === ")
        var ret: String
        try {
            // An empty cached or probed model counts as missing. The probe therefore runs again on
            // each call until it yields text, and any exception returns an empty string.
            ret = SPUtil.getString(GPU_MODEL_KEY, "").takeIf { !it.isNullOrEmpty() } ?: kotlin.run {
                val model = getGPUModel()
                // 缓存数据
                SPUtil.put(GPU_MODEL_KEY, model)
                model
            }
            return ret
        } catch (ex: Exception) {
            ret = ""
            return ret
        }
    }

    /**
     * Probes the GPU through GPUProbe, calling initialize, model and terminate in that order. With
     * no SDK context or on an exception, it reports and returns an empty string.
     */
    private fun getGPUModel(): String {
        LLog.d(TAG, "=== getGPUModel === ")
        var model = ""
        try {
            SDKConfig.context?.let {
                val gpuProbe = GPUProbe(it)
                gpuProbe.initialize()
                model = gpuProbe.model()
                gpuProbe.terminate()
            }
        } catch (e: Exception) {
            LLog.e("AppUtils", e.toString())
        }

        LLog.reportTraceLog(
            "getGPUModel",
            "get gpu info : $model"
        )

        return model
    }

    /**
     *获取soc info
     */
    @JvmStatic
    fun getSocInfo(): String {
        // Returns the first non-empty value among ro.board.platform, ro.hardware and
        // ro.boot.hardware, read through CommandUtils. An exception keeps whatever was found so
        // far, which may be empty.
        var socInfo = ""

        try {
            socInfo = CommandUtils.getProperty("ro.board.platform")

            if (TextUtils.isEmpty(socInfo)) {
                socInfo = CommandUtils.getProperty("ro.hardware")

                if (TextUtils.isEmpty(socInfo)) {
                    socInfo = CommandUtils.getProperty("ro.boot.hardware")
                }
            }

        } catch (e: Exception) {

        }

        return socInfo
    }

    /**
     * 震动
     */
    @JvmStatic
    fun vibrate(context: Context) {
        // API 31 and above take the default vibrator from VibratorManager. Older versions use the
        // Vibrator service, with VibrationEffect from API 26 and the plain duration call before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.let { vibratorManager ->
                val vibrator = vibratorManager.defaultVibrator
                if (vibrator != null) {
                    // One 1000 ms pulse at amplitude 100 on the 1..255 scale.
                    vibrator.vibrate(VibrationEffect.createOneShot(1000, 100))
                }
            }
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.vibrate(VibrationEffect.createOneShot(1000, 100))
                } else {
                    // 兼容性处理
                    it.vibrate(1000L)
                }
            }
        }
    }

    /**
     * 获取剪贴版的内容
     *
     * @return string
     */
    @JvmStatic
    fun getClipboardData(context: Context): String {

        // Returns the text of the first item in the primary clip. It returns an empty string when
        // there is no clip, the item has no text or the service lookup fails.
        var clipText = ""
        try {

            val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clip?.hasPrimaryClip() == true) {
                // 定义剪贴板内容
                clipText = clip.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return clipText
    }

    /**
     * 设置剪贴版的内容
     *
     * @param text
     */
    @JvmStatic
    fun setClipboardData(context: Context, text: String?) {
        try {
            // Replaces the primary clip with a plain-text clip labelled "text". A null text is
            // passed on to ClipData, and a failure is only printed.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // 定义剪贴板内容
            val clip = ClipData.newPlainText("text", text)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设备名称
     */
    @JvmStatic
    fun getUserDeviceName(): String {
        // Returns Build.DEVICE, the device's code name, not a user-set name.
        var deviceName = ""
        try {
            deviceName = Build.DEVICE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceName
    }


    /**
     * 获取设备区域
     */
    @JvmStatic
    fun deviceLocal(): Locale {
        val locale = try {
            // Uses the first entry of the system-wide locale list, not the app's configuration. It
            // falls back to the default locale if that lookup throws.
            Resources.getSystem().configuration.locales[0]
        } catch (error: Exception) {
            Locale.getDefault()
        }
        return locale
    }

    /**
     * 获取MCC
     */
    @JvmStatic
    fun getMCC(context: Context?): List<String>? {
        // Returns the mobile country codes of the active SIM subscriptions, or null when none can
        // be read. For example, an operator string of 310260 yields 310.
        val telManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // First attempt: one entry per active subscription, from mccString on API 29 and above, or
        // the first three digits of the per-subscription simOperator below that. Entries that fail
        // are dropped. An empty list, or any failure such as a missing permission, moves on to the
        // fallback.
        val factorList = run {
            try {
                val subscriptionManager =
                    context?.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                val infoList = subscriptionManager.activeSubscriptionInfoList
                infoList?.mapNotNull {
                    try {
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> it.mccString
                            else -> telManager?.createForSubscriptionId(it.subscriptionId)?.simOperator?.take(
                                3
                            )
                        }
                    } catch (e: Throwable) {
                        null
                    }
                }
            } catch (ignore: Throwable) {
                null
            }
        }?.takeIf { it.isNotEmpty() } ?: run {
            // Fallback: the first three characters of the default SIM operator as a one-item list,
            // or null when that is unavailable.
            try {
                telManager?.simOperator?.take(3)?.let {
                    listOf(it)
                }
            } catch (e: Throwable) {
                null
            }
        }

        LLog.d(
            "DeviceUtils",
            "getMCC: $factorList"
        )

        return factorList
    }

    /**
     * Returns the WebView user agent and caches it in the ua field after the first success. A null
     * context returns an empty string. A failure, such as one raised while constructing the
     * WebView, returns an empty string and leaves the field blank, so a later call tries again.
     */
    @JvmStatic
    fun getUserAgent(context: Context?): String {
        context ?: return ""

        if (!ua.isNullOrBlank()) {
            return ua ?: ""
        }

        var ua: String?
        return try {
            val webview = WebView(context)
            val webSettings = webview.settings
            ua = webSettings.userAgentString
            LLog.d(
                TAG,
                "getUserAgent: $ua"
            )
            // this.ua is the object's field; the local variable of the same name shadows it inside
            // this method.
            this.ua = ua
            webview.destroy()
            ua!!
        } catch (e: Exception) {
            LLog.w(
                TAG,
                "getUserAgent: $e"
            )
            ""
        }
    }

    /**
     * Maps display rotation to a label: 90 gives landscape-right and 270 gives landscape-left.
     * Rotation 0 or 180, an unknown value, a null activity or a failure all give portrait.
     */
    @JvmStatic
    fun getLandscapeDirection(activity: Activity?): String {
        activity ?: return "portrait"

        var ret: String
        try {
            ret = when (getRotation(activity)) {
                Surface.ROTATION_0 -> "portrait"
                Surface.ROTATION_90 -> "landscape-right"
                Surface.ROTATION_180 -> "portrait"
                Surface.ROTATION_270 -> "landscape-left"
                else -> "portrait"
            }
        } catch (e: Exception) {
            ret = "portrait"
            LLog.w(
                TAG,
                "getLandscapeDirection: $e"
            )
        }

        return ret
    }

    /**
     * Returns the Surface.ROTATION_* value of the activity's display. It uses Activity.display on
     * API 30 and above and the deprecated defaultDisplay before that. A missing display or an
     * exception gives 0, the same value as ROTATION_0.
     */
    fun getRotation(activity: Activity): Int {
        try {
            val  display =  when (Build.VERSION.SDK_INT) {
                in Build.VERSION_CODES.R..Int.MAX_VALUE -> {
                    activity.display
                }
                else -> {
                    activity.windowManager?.defaultDisplay
                }
            }

            return display?.rotation ?: 0
        } catch (_: Exception) {
        }

        return 0
    }

    /**
     * Runs getprop for one property through CommandUtils and returns its output, or an empty
     * string if the call throws. The three functions below follow the same pattern for other
     * properties.
     */
    @JvmStatic
    fun GetBoardPlatform(): String {
        return try {
            CommandUtils.execute("getprop ro.board.platform")
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun GetHardware(): String {
        return try {
            CommandUtils.execute("getprop ro.hardware")
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun GetBootHardware(): String {
        return try {
            CommandUtils.execute("getprop ro.boot.hardware")
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun GetProductBoard(): String {
        return try {
            CommandUtils.execute("getprop ro.product.board")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns the OpenGL ES version string from the device configuration, such as "3.2", or an
     * empty string on failure.
     */
    @JvmStatic
    fun getGlEsVersion(context: Context): String {
        return try {
            val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            actManager.deviceConfigurationInfo.glEsVersion
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    //  是否支持instance shader （opengl >= 3.0）
    @JvmStatic
    fun isSupportInstancingShader(context: Context): Boolean {
        // Parses the version as a double, so "3.2" gives 3.2 and passes. An empty or malformed
        // string throws NumberFormatException and gives false.
        return try {
            getGlEsVersion(context).toDouble() >= 3.0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    //  是否支持instance compute shader （opengl >= 3.1）
    @JvmStatic
    fun isSupportComputeShader(context: Context): Boolean {
        return try {
            // Versions 3.1 and above pass: "3.0" gives false and "3.1" gives true.
            getGlEsVersion(context).toDouble() >= 3.1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns the default display's refresh rate in frames per second. It returns -1 when the
     * window service or the display is missing, or the lookup throws.
     */
    @JvmStatic
    fun getRefreshRate(context: Context): Float {
        var ret = -1.0f
        try {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            ret = windowManager?.defaultDisplay?.refreshRate ?: -1f
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Total memory in bytes from ActivityManager, or -1 on failure. Unlike getTotalRAM, the value
     * is not formatted.
     */
    @JvmStatic
    fun getSystemMemory(context: Context): Long {
        return try {
            val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memInfo)
            memInfo.totalMem
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Returns the per-process session ID built lazily in logSessionId, so every call in one
     * process gets the same string.
     */
    @JvmStatic
    fun getAliLogSessionId() = logSessionId

    // --- decision report interface ---

    @JvmStatic
    fun getDecisionId(): String {
        // Returns the advertising ID, or the Android ID when that is blank, and caches only a
        // non-empty result. A main-thread call that got an empty advertising ID can therefore
        // cache the Android ID. From then on the Android ID is returned, even after the
        // advertising ID becomes available.
        if (decisionCache.isNotEmpty()) {
            LLog.d(
                "DeviceUtils",
                "decisionCache: $decisionCache"
            )
            return decisionCache
        }

        return try {
            val aid = getGoogleAdId(SDKConfig.context)
            val id = getAndroidId(SDKConfig.context)
            val value = aid.ifBlank { id.ifBlank { "" } }

            decisionCache = value
            LLog.d(
                "DeviceUtils",
                "getDecisionId: $value"
            )
            value
        } catch (e: Exception) {
            LLog.w(
                TAG,
                "getDecisionId error: $e"
            )
            ""
        }
    }

    // --- util
    private fun getRandomString(): String {
        // Returns 32 hex characters from a random UUID with its dashes removed. If that throws,
        // the value assigned so far, possibly empty, is returned.
        var result = ""
        return try {
            result = UUID.randomUUID().toString()
            result.replace("-".toRegex(), "").substring(0, 32)
        } catch (e: Exception) {
            e.printStackTrace()
            result
        }
    }

    /**
     * A single SecureRandom shared by both ID generators.
     */
    private val RANDOM_SEED = SecureRandom()
    /**
     * Regex strings that isEmulator compiles on each call and matches against the whole CPU model
     * text.
     */
    private val DESKTOP_CPU_PATTERNS = arrayOf("^Genuine.*$", "^Intel\\(R\\)\\s+Core\\(TM\\).*$")
    /**
     * Compared with Build.MODEL, ignoring case, in isEmulator.
     */
    private val EMULATOR_MODELS = arrayOf("virtual machine", "Shouyoudao")

    /**
     * Thirty-six digits and letters, of which byteToHexString only indexes 0..15.
     */
    private val UPPER_CASE_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
        'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
        'V', 'W', 'X', 'Y', 'Z'
    )

    /**
     * Matches a single tab, carriage return or line feed; replaceChar removes every match.
     */
    private val REPLACE_BLANK = Pattern.compile("\\t|\\r|\\n")
}
