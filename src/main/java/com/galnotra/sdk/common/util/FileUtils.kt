/*
 * Reads and writes java.util.Properties files, and resolves a content Uri to a local file through
 * CodecUtils. Both Properties methods log and swallow every exception. A failed load therefore
 * shows up only as null, and a failed store shows up as nothing at all.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.net.Uri
import com.galnotra.sdk.webkit.media.CodecUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

/**
 * 文件读写工具
 */
object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * 从文件读取 Properties；文件不存在或读取失败时返回 null
     */
    @JvmStatic
    fun loadPropertiesFromFile(path: String?): Properties? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        // isFile is false for a directory as well as for a missing path, so a directory path also
        // yields null.
        if (!file.isFile) return null
        return try {
            // use closes the stream even when load throws, and the catch below turns that failure
            // into null.
            FileInputStream(file).use { input -> Properties().apply { load(input) } }
        } catch (e: Exception) {
            LLog.w(TAG, "loadPropertiesFromFile $path", e)
            null
        }
    }

    /**
     * 把 Properties 写入文件（必要时创建目录）；失败只记录日志
     */
    @JvmStatic
    fun exportPropertiesToFile(properties: Properties, path: String?, append: Boolean) {
        if (path.isNullOrEmpty()) return
        try {
            val file = File(path)
            // Creates any missing parent directories. A bare file name has no parent, so the safe
            // call skips this step.
            file.parentFile?.mkdirs()
            // With append true, a second store adds a new block after the old one. Properties.load
            // later keeps the last value it reads for a repeated key.
            FileOutputStream(file, append).use { output -> properties.store(output, null) }
        } catch (e: Exception) {
            LLog.w(TAG, "exportPropertiesToFile $path", e)
        }
    }

    /**
     * content:// 媒体 Uri 对应的本地文件
     */
    @JvmStatic
    fun uriToFile(context: Context, uri: Uri): File? = CodecUtils.uriToFile(context, uri)
}
