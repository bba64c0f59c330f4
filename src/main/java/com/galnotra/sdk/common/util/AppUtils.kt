/*
 * Gathers stateless helpers for app, package, process, encoding and time queries behind one Kotlin
 * object, with @JvmStatic so Java callers can use them too. Typed config reads all go through one
 * generic getConfigValue that hands off to AndroidResConfig. Manifest meta-data, package info,
 * assets and APK bytes are read through the Context's PackageManager and file APIs. Most methods
 * catch their own exceptions and fall back to null, an empty string, zero or a default. The only
 * lasting state is the install id kept through SPUtil, which getSDKInfo also reads.
 */
package com.galnotra.sdk.common.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import android.widget.Toast
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.constant.CommonSwitchType
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.ReplaceWith
import kotlin.text.Charsets

object AppUtils {

    /**
     * Key under which getInstallId stores the generated id in SPUtil.
     */
    private const val INSTALL_ID = "install_id"

    @JvmStatic
    fun getSDKVersionCode(context: Context?): Int? {
        // Falls back to 0 when the config holds no value for this key.
        return getConfigValue(context, "lilith_sdk_version_code", Int::class.java, 0)
    }

    @JvmStatic
    fun getSDKVersionName(context: Context?): String? {
        return getConfigValue(context, "lilith_sdk_version_name", String::class.java, null)
    }

    @JvmStatic
    fun getSDKDefaultEnvId(context: Context?, defaultVal: String): String? {
        return getConfigValue(context, "lilith_sdk_envid", String::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: String?): String? {
        return getConfigValue(context, key, String::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Boolean): Boolean? {
        return getConfigValue(context, key, Boolean::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Int): Int? {
        return getConfigValue(context, key, Int::class.java, defaultVal)
    }

    @JvmStatic
    fun <T> getConfigValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?): T? {
        return AndroidResConfig.getConfigValue(context, key, clazz, defaultVal)
    }

    // 配置项格式：string|bool|integer
    private fun <T> getValueType(clazz: Class<T>?): String? {
        if (clazz != null) {
            if (clazz.isAssignableFrom(String::class.java)) {
                return "string"
            }
            if (clazz.isAssignableFrom(Int::class.java) || clazz.isAssignableFrom(Long::class.java)) {
                return "integer"
            }
            if (clazz.isAssignableFrom(Boolean::class.java)) {
                return "bool"
            }
        }
        return null
    }

    @JvmStatic
    fun <T> getMetaValue(context: Context?, key: String?, clazz: Class<T>?, defVal: T?): T? {
        // A null context or an empty key returns defVal without touching the PackageManager.
        if (context == null || TextUtils.isEmpty(key)) return defVal
        try {
            val appResources = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val value = appResources.metaData?.get(key)
            if (value != null) {
                // The cast is unchecked because of erasure, so a meta-data value of another type
                // is not caught here and only fails where the caller uses it.
                return value as T
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return defVal
    }

    @JvmStatic
    fun getVersionCode(context: Context?): Long {
        var versionCode: Long = 0
        try {
            val info: PackageInfo?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info = context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                versionCode = info?.longVersionCode ?: 0
            } else {
                // With a null context, the !! throws. The catch below turns this into a return of
                // 0, the same result as any other failure.
                info = context?.packageManager?.getPackageInfo(context?.packageName!!, PackageManager.GET_SIGNATURES)
                versionCode = info?.versionCode?.toLong() ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    @JvmStatic
    fun getVersionName(context: Context?): String? {
        var versionName: String? = null
        try {
            val info: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            versionName = info?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A missing package gives "", but a null context gives null, because the safe calls
            // skip the lookup.
            versionName = ""
        }
        return versionName
    }

    @JvmStatic
    fun getAppName(context: Context?): String? = AppBaseUtils.getAppName(context)

    @JvmStatic
    fun readStringFromAssets(context: Context?, fileName: String?): String? {
        var result: String? = null
        // A null context or file name is logged and returns null. A missing or unreadable asset
        // also returns null, through the catch.
        if (context == null || fileName==null) {
            LLog.e("LilithSDK", "readStringFromAssets context null")
        } else {
            try {
                val inputReader = InputStreamReader(context.assets.open(fileName))
                BufferedReader(inputReader).use { bufReader ->
                    val buffer = CharArray(8094)
                    val output = StringBuilder()
                    var line = bufReader.read(buffer)
                    // Appends each chunk until read() returns -1 at end of stream. Each call fills
                    // at most 8094 chars, so large assets take several passes.
                    while (line > 0) {
                        output.append(buffer, 0, line)
                        line = bufReader.read(buffer)
                    }
                    result = output.toString()
                }
            } catch (e: Exception) {
                return null
            }
        }
        return result
    }

    @JvmStatic
    fun getChannelID(context: Context?): String? {
        // A null context returns null even when SDKConfig has a channel id.
        if (context == null) return null

        // A non-empty channel id from SDKConfig wins. The assets properties file is only read when
        // that id is null or empty.
        var uniChannel: String? = SDKConfig.getConfigParams().channelId
        if (!uniChannel.isNullOrEmpty()) {
            return uniChannel
        }

        val fileName = "lilith_uni_channel.properties"
        val chan_key = "lilith.uni.channel"
        // 如果配置文件没有配置就找默认的渠道号文件
        try {
            context.assets.open(fileName).use { stream ->
                val prop = Properties().apply { load(stream) }
                // A missing file or key leaves uniChannel as it was, which is null or empty at
                // this point.
                uniChannel = prop.getProperty(chan_key, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uniChannel
    }

    @JvmStatic
    fun getGameID(context: Context?): String {
        return SDKConfig.getConfigParams().gameId
    }

    @JvmStatic
    fun getAppLocale(context: Context?): Locale {
        var locale: Locale? = null
        // Each link in the resources chain is checked, so any null falls through to
        // Locale.getDefault().
        if (context != null && context.resources != null && context.resources.configuration != null && context.resources.configuration.locale != null) {
            locale = context.resources.configuration.locale
        }
        if (locale == null) {
            locale = Locale.getDefault()
        }
        return locale
    }

    @JvmStatic
    fun getApkComment(context: Context?): String? {
        if (context == null) return null
        val path = context.packageCodePath
        if (path.isNullOrEmpty()) return null

        var apkComment: String? = null
        try {
            // Reads the APK's ZIP comment using an extra trailing length. The comment field holds
            // N bytes of text followed by N as a little-endian short, so the ZIP header's own
            // comment length must be N + 2. Example: with a 10-byte comment in a file of length L,
            // the last two bytes give 10. The short at L - 14 must then read 12, and the text is
            // the 10 bytes starting at L - 12.
            RandomAccessFile(context.packageCodePath, "r").use { raf ->
                val fileLength = raf.length()
                // 文件末尾两个字节为注释长度（小端序）
                raf.seek(fileLength - 2)
                // readShort is big-endian, so the bytes are reversed to read the little-endian ZIP
                // value.
                val commentLength = java.lang.Short.reverseBytes(raf.readShort()).toInt()
                if (commentLength > 0) {
                    raf.seek(fileLength - 2 - commentLength - 2)
                    val length = java.lang.Short.reverseBytes(raf.readShort()).toInt()
                    // If the two lengths disagree, the trailing bytes are not in this layout and
                    // null is returned.
                    if (length == commentLength + 2) {
                        val commentByte = ByteArray(commentLength)
                        raf.read(commentByte)
                        apkComment = String(commentByte, Charsets.UTF_8)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return apkComment
    }

    @JvmStatic
    fun isDebuggable(context: Context?): Boolean {
        var isDebuggable = false
        context?.applicationInfo?.apply {
            // Only the FLAG_DEBUGGABLE bit is tested. A null context or applicationInfo leaves the
            // result false.
            if (flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE) {
                isDebuggable = true
            }
        }
        return isDebuggable
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        return AppBaseUtils.isPackageInstalled(context, packageName)

    }

    @JvmStatic
    fun getRunningProcessName(context: Context?): String? {
        // From API 28 the platform call gives the name directly. Older releases read /proc first
        // and then ask ActivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }

        val pid = android.os.Process.myPid()
        var processName: String? = null
        try {
            BufferedReader(FileReader("/proc/" + pid + "/" + "cmdline")).use { reader ->
                val builder = StringBuilder()
                var chart: Int
                // cmdline holds NUL-separated arguments. Reading stops at the first NUL (read
                // gives 0) or at end of file (-1), so only the process name is kept.
                while (reader.read().also { chart = it } > 0) {
                    builder.append(chart.toChar())
                }
                if (builder.isNotEmpty()) {
                    processName = builder.toString()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // ActivityManager is only asked when /proc gave nothing, matching the entry whose pid
        // equals this process's pid.
        if (processName == null && context != null) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = activityManager?.runningAppProcesses
            if (!processInfoList.isNullOrEmpty()) {
                processInfoList.find { it?.pid == pid }?.let {
                    processName = it.processName
                }
            }
            return processName
        }
        return processName
    }

    @JvmStatic
    fun stringCheckNull(str: String?): String {
        return str ?: ""
    }

    @JvmStatic
    fun getEncryptString(enCodeString: String): String {
        // An empty input gives "" with no random prefix. Otherwise the result is 8 random
        // characters plus the encoded text, for example "ab" becomes the prefix followed by
        // "YWI_".
        if (enCodeString.isEmpty()) return ""
        val random = getStringRandom(8)
        return random + base64EncodeToString(enCodeString)
    }

    @JvmStatic
    fun getStringRandom(length: Int): String {
        // A dashless UUID has 32 hex characters, so more than 32 gives "". A negative length makes
        // substring throw, which is caught, and the current time in milliseconds is returned as a
        // string.
        if (length > 32) return ""
        try {
            return UUID.randomUUID().toString().replace("-".toRegex(), "").substring(0, length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return System.currentTimeMillis().toString()
    }

    @JvmStatic
    fun getQuickLoginUUID(): String? {
        return DeviceUtils.getQuickLoginUUID()
    }

    @JvmStatic
    fun getInstallId(): String {
        // An empty stored value is treated the same as a missing one, so a new id is generated and
        // saved.
        var iId: String? = SPUtil.getString(INSTALL_ID, "")
        if (iId.isNullOrEmpty()) {
            iId = null
        }
        if (iId == null) {
            // The new id is the 32-character string from DeviceUtils.getStringRandom, an
            // underscore, and the current epoch time in seconds. It is saved so later calls return
            // the same value.
            val newId = "${DeviceUtils.getStringRandom(32)}_${System.currentTimeMillis() / 1000}"
            SPUtil.put(INSTALL_ID, newId)
            return newId
        } else {
            return iId
        }
    }

    @JvmStatic
    fun base64EncodeToString(str: String): String {
        try {
            val bytes = str.toByteArray(Charset.forName("UTF-8"))
            // "=" 替换为 "_"
            return Base64.encodeToString(bytes, Base64.NO_WRAP).replace("=".toRegex(), "_")
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    @JvmStatic
    fun base64DecodeToString(str: String): String {
        try {
            // Any malformed input makes Base64.decode throw, and the method then returns "".
            val bytes = str.replace("_".toRegex(), "=").toByteArray(Charset.forName("UTF-8"))
            return String(Base64.decode(bytes, Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    @JvmStatic
    fun getMainActivityInfo(context: Context?): ActivityInfo? {
        if (context == null) {
            return null
        }

        // The intent is limited to this app's package with MAIN and LAUNCHER, so the first match
        // is this app's own launcher activity. No match gives null.
        val intent = Intent()
        intent.setPackage(context.packageName)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val pm = context.packageManager
        val activityInfos = pm.queryIntentActivities(intent, 0)
        return if (activityInfos.isNotEmpty()) {
            activityInfos[0].activityInfo
        } else {
            null
        }
    }

    /**
     * SDK 信息文本（每行一个 key:value），用于界面上展示与复制
     */
    @JvmStatic
    fun getSDKInfo(sdkVersion: String, appUid: String): String {
        val context = SDKConfig.getContext()
        // Builds nine key:value lines, each ending in a newline. Calling getInstallId here may
        // create and save an install id if none exists yet.
        return StringBuilder()
            .append("sdk_version:").append(sdkVersion).append("\n")
            .append("app_id:").append(SDKConfig.configParams.appId).append("\n")
            .append("app_uid:").append(appUid).append("\n")
            .append("env_id:").append(SDKConfig.envId).append("\n")
            .append("install_id:").append(getInstallId()).append("\n")
            .append("channel:").append(getChannelID(context)).append("\n")
            .append("device_model:").append(DeviceUtils.getDeviceModel()).append("\n")
            .append("os_version:").append(DeviceUtils.getOSVersion()).append("\n")
            .append("android_id:").append(DeviceUtils.getAndroidId(context)).append("\n")
            .toString()
    }

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    @JvmStatic
    fun getStringToMap(parameter: String?): Map<*, *> {
        // 构造信息
        val map = HashMap<String, String>(16)
        if (!parameter.isNullOrEmpty()) {
            try {
                // Splits on literal "&" and then on "=". Only the first two pieces are kept, so
                // "a=b=c" maps a to b and a bare "x" maps x to "". A repeated key keeps its last
                // value.
                val parame: Array<String?> = parameter.split("\\&".toRegex()).toTypedArray()

                // 解析字符串 & 分割
                for (s in parame) {
                    // = 分割
                    val parm: Array<String?> = s!!.split("=".toRegex()).toTypedArray()

                    // 是否有等号
                    if (parm.size > 1) {
                        map[parm[0]!!] = parm[1]!!
                    } else {
                        map[parm[0]!!] = ""
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return map
    }

    @JvmStatic
    fun putStringValueToConfig(context: Context?, bundle: Bundle?, key:String?): Bundle? {
         // Puts the config string only when it is non-empty, so an unset key leaves the bundle
         // unchanged.
         if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
             val porValue: String? = getConfigValue(context, key, null)
             if (!TextUtils.isEmpty(porValue)) {
                 bundle.putString(key, porValue)
             }
         }
         return bundle
     }

    @JvmStatic
    fun putStringValueToConfig(bundle: Bundle?, key:String?, value: String?): Bundle? {
         if (bundle == null) return null

         // A null or empty value is stored as "", so the key is always present afterwards.
         bundle.putString(key, if (TextUtils.isEmpty(value)) "" else value)
         return bundle
     }

    @JvmStatic
    fun putBoolValueToConfig(bundle: Bundle?, key:String?, value: Int): Bundle? {
         if (bundle == null) return null

         // Only the value 1 becomes true. Every other number, including 2 or -1, becomes false.
         val convertVal: Boolean = value == 1
         bundle.putBoolean(key, convertVal)
         return bundle
     }

    @JvmStatic
    fun putBoolValueToConfig(context: Context?, bundle: Bundle?, key:String?): Bundle? {
         if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
             // Falls back to false, so the key is normally written even when the config has no
             // entry for it.
             val boolValue: Boolean? = getConfigValue(context, key, false)
             if (boolValue != null) {
                 bundle.putBoolean(key, boolValue)
             }
         }
         return bundle
     }

    @JvmStatic
    fun putIntValueToConfig(bundle: Bundle?, key:String?,value: Int): Bundle? {
         if (bundle == null) return null
         // Zero and negative values are skipped, so the key is left unset.
         if (value > 0) {
             bundle.putInt(key, value)
         }
         return bundle
     }

    @JvmStatic
    @Deprecated("Use DeviceUtils.getGPUInfo() instead", ReplaceWith("DeviceUtils.getGPUInfo()"))
    fun getGPUInfo(): String? {
        return DeviceUtils.getGPUInfo()
    }

    @JvmStatic
    @Deprecated("Use DeviceUtils.getSocInfo() instead", ReplaceWith("DeviceUtils.getSocInfo()"))
    fun getSocInfo(): String? {
        return DeviceUtils.getSocInfo()
    }

    // 判断是否是数字字符串
    @JvmStatic
    fun isNumeric(str: String): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // "\\d*" with matches() needs the whole string to be ASCII digits. "123" passes, while
        // "-1", "1.5" and "12a" fail. Empty input is rejected first, because the pattern alone
        // would accept it.
        val pattern: Pattern = Pattern.compile("\\d*") // 匹配的模式
        val isNum: Matcher = pattern.matcher(str)
        if (isNum.matches()) {
            return true
        }
        return false
    }

    // 在UI线程执行
    fun showDebugInfo(context: Context?) {
        // Nothing happens in publication builds. Otherwise each action is posted to the UI
        // handler, so this can be called from any thread.
        if (!SDKConfig.isPublication()) {
            //是否打开测试弹窗
            if (CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_DEBUG)) {
                if (context != null) {
                    ThreadManager.getUIHandler().post {
                        Toast.makeText(context,
                            "Attention!Debug Mode!!DONT PUBLISH THIS!! SDK Version: ${getSDKVersionName(context.applicationContext)}(${getSDKVersionCode(context.applicationContext)})",
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // WebView remote debugging is only turned on when the app itself is marked debuggable.
            if (isDebuggable(context)) {
                ThreadManager.getUIHandler().post {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
            }
        }
    }

    fun hasMetaData(context: Context?, key: String): Boolean {
        if (context == null) {
            return false
        }
        // Returns false for a null context, a package that is not found, missing meta-data or a
        // missing key.
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val data = applicationInfo.metaData
            if (data != null && data.containsKey(key)) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    fun dateFormat(timeMillis: Long, format: String = "yyyy-MM-dd"): String {
        // Uses the device's default locale and time zone, with the pattern defaulting to
        // "yyyy-MM-dd".
        return SimpleDateFormat(format).format(Date(timeMillis))
    }

    @JvmStatic
    fun getUTCTimeStr(): String {
        var time = ""
        try {
            val format = "yyyy-MM-dd HH:mm:ss"
            val f = SimpleDateFormat(format, Locale.ENGLISH)
            val str = StringBuffer()

            val c = Calendar.getInstance()
            // Subtracting the zone and daylight offsets shifts the local fields to UTC. For
            // example, at UTC+8 the offset is 28,800,000 ms, so a local 10:30:00 becomes 02:30:00.
            val gmtOffset: Int = -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET))
            c.add(Calendar.MILLISECOND, gmtOffset)

            val y = c.get(Calendar.YEAR)
            val m = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MONTH) + 1)
            val d = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.DATE))
            val h = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.HOUR_OF_DAY))
            val min = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MINUTE))
            val s = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.SECOND))
            str.append(y).append("-").append(m).append("-").append(d)
            str.append(" ").append(h).append(":").append(min).append(":").append(s)
            // The parse checks that the assembled text matches the format. If it fails, the catch
            // leaves time as "".
            f.parse(str.toString())
            time = str.toString()
        } catch (e: Exception) {
            LLog.w("LilithSDK","getUTCTimeStr exception. $e")
        }
        return time
    }

}
