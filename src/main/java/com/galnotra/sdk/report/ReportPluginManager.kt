/*
 * Keeps a fixed table of third-party report channels, mapping each type key to a reporter class
 * loaded by name, and creates one reporter instance per type on first use. A class that cannot be
 * loaded is logged and left out of the table, so validReporters holds only the channels whose
 * class loaded and whose instance could be built. Instances are cached after they are created.
 * getReporter is synchronized on this object, so concurrent first calls build at most one instance
 * per type.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * 上传至三方的插件管理类
 */
internal object ReportPluginManager {

    private val TAG = "ReportPluginManager"

    // 从字符串类名 字符串分析上传渠道
    private val mReporterClassMap = LinkedHashMap<String, Class<out BaseReportStrategy>>()

    // 保存 BaseReporter 实例
    private val mReporterMap = LinkedHashMap<String, BaseReportStrategy>()

    /**
     * The LinkedHashMap keeps this insertion order, and validReporters returns the reporters in
     * the same order.
     */
    init {
        addReporterClass("adjust",
            "com.galnotra.sdk.base.report.adjust.AdjustReporter")
        addReporterClass("firebase",
            "com.galnotra.sdk.base.report.firebase.FirebaseReporter")
        addReporterClass("facebook",
            "com.galnotra.sdk.base.report.facebook.FacebookReporter")
        addReporterClass("appsflyer",
            "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter")
        addReporterClass("toutiao",
            "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter")
        addReporterClass("guangdiantong",
            "com.galnotra.sdk.base.report.gdt.GDTReport")
        addReporterClass("kuaishou",
            "com.galnotra.sdk.base.report.kuaishou.KuaishouReporter")
        addReporterClass("tiktok",
            "com.galnotra.sdk.base.report.tiktok.TikTokReporter")
        addReporterClass("douyin",
            "com.galnotra.sdk.base.report.douyin.DouYinReporter")
    }

    private fun addReporterClass(type: String, className: String) {
        try {
            // Any Exception here, such as a class not on the classpath, is caught, and that type
            // is simply not registered.
            mReporterClassMap[type] =
                Class.forName(className) as Class<out BaseReportStrategy>
        } catch (e: Exception) {
            LLog.w(TAG, "addReporterClass fail: $className")
        }
    }

    /**
     * 获取合法的所有 Reporter 数据列表
     */
    val validReporters: List<BaseReportStrategy>
        get() = mReporterClassMap.keys.mapNotNull { getReporter(it) }

    @Synchronized
    private fun getReporter(type: String): BaseReportStrategy? {
        mReporterMap[type]?.let { reporter ->
            return reporter
        }

        val reporterClass: Class<out BaseReportStrategy> = mReporterClassMap[type] ?: return null

        try {
            // Each reporter class must declare a constructor that takes one String, and it
            // receives the type key, for example "adjust"; setting isAccessible lets a non-public
            // constructor be used.
            val ctor = reporterClass.getDeclaredConstructor(String::class.java)
            ctor.isAccessible = true
            val reporter = ctor.newInstance(type)
            mReporterMap[type] = reporter
            return reporter
        } catch (e: Exception) {
            // A failed build is not cached, so the next call for this type tries the reflection
            // again.
            LLog.w(TAG, "getReporter error!", e)
            return null
        }
    }
}
