/*
 * Maps channel names to reporter classes and lazily creates one cached instance per channel. The
 * init block resolves each class name with Class.forName. A class missing from the classpath is
 * logged and skipped, so only loadable channels enter the class map. getValidPlugins builds or
 * reuses an instance for every mapped channel and leaves out any that fail to construct.
 */
package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * 管理加载埋点插件
 */
object AdPluginManager {

    private const val TAG = "AdKitPluginManager"

    private val mPluginClassMap = mutableMapOf<String, Class<out BaseAdStrategy>>()
    private val mPluginMap = mutableMapOf<String, BaseAdStrategy>()

    init {
        //广告工具包渠道类
        addPluginClass("appsflyer", "com.galnotra.sdk.adkit.report.appsflyer.AfAdReporter")
        addPluginClass("adjust", "com.galnotra.sdk.adkit.report.adjust.AdjustAdReporter")
        addPluginClass("firebase", "com.galnotra.sdk.adkit.report.firebase.FirebaseAdReporter")
        addPluginClass("facebook", "com.galnotra.sdk.adkit.report.facebook.FacebookAdReporter")
        addPluginClass("tiktok", "com.galnotra.sdk.adkit.report.tiktok.TiktokAdReporter")
        addPluginClass("guangdiantong", "com.galnotra.sdk.adkit.report.gdt.GdtAdReporter")
        addPluginClass("kuaishou", "com.galnotra.sdk.adkit.report.kuaishou.KuaishouAdReporter")
        addPluginClass("ali", "com.galnotra.sdk.adkit.report.ali.AliAdReporter")
        addPluginClass("toutiao", "com.galnotra.sdk.adkit.report.toutiao.ToutiaoAdReporter")
        addPluginClass("douyin", "com.galnotra.sdk.adkit.report.douyin.DouYinAdReporter")
    }

    /**
     * 添加埋点插件类
     */
    private fun addPluginClass(type: String, className: String) {
        try {
            val clazz = Class.forName(className)
            mPluginClassMap[type] = clazz as Class<out BaseAdStrategy>
        } catch (_: Exception) {
            LLog.w(TAG, "addPluginClass fail: $className")
        }
    }

    /**
     * 获取所有已加载的埋点插件
     */
    fun getValidPlugins(): List<BaseAdStrategy> {
        return mPluginClassMap.keys.mapNotNull { getPlugin(it) }
    }

    /**
     * Synchronized so concurrent callers get the same instance for a type. A failed construction
     * is not cached, so it is tried again on the next call.
     */
    @Synchronized
    private fun getPlugin(type: String): BaseAdStrategy? {
        // 1. 从缓存中检查
        mPluginMap[type]?.let {
            return it
        }

        // 2. 从Class 中创建
        val clazz = mPluginClassMap[type] ?: return null

        try {
            // Each plugin class needs a constructor taking a single String, which receives the
            // channel key, for example "adjust".
            return clazz.getDeclaredConstructor(String::class.java).newInstance(type).also { plugin ->
                mPluginMap[type] = plugin
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getPlugin fail: $type", e)
        }

        return null
    }
}
