package com.galnotra.sdk.gamekit.share

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.common.util.FileUtils
import java.io.File

object ParkShareUtils {
    private const val ANDROID_FILE_PROTOCOL = "content://"

    /**
     * Returns null for a null context or empty path, and also when a content URI cannot be
     * resolved to a file. Any other string, such as "/sdcard/a.png", is returned unchanged.
     */
    fun uriToFile(context: Context?, path: String): String? {
        if (context == null || TextUtils.isEmpty(path)) {
            return null
        }
        var result: String? = path
        if (path.startsWith(ANDROID_FILE_PROTOCOL)) {
            val uri: Uri? = Uri.parse(path)
            if (uri != null) {
                val realPath: File? = FileUtils.uriToFile(context, uri)
                if (realPath != null) {
                    result = realPath.absolutePath
                } else {
                    result = null
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null context or list. Otherwise it returns a new list of the same size
     * and order, where unresolved content URIs become null entries instead of being dropped.
     */
    fun uriToFileForList(context: Context?, srcList: ArrayList<String>?): ArrayList<String?>? {
        if (context == null || srcList == null) {
            return null
        }
        var tempList = ArrayList<String?>(srcList.size)
        for (url in srcList) {
            var imgUrl: String? = url
            if (url.startsWith(ANDROID_FILE_PROTOCOL)) {
                imgUrl = uriToFile(context, url)
            }
            tempList.add(imgUrl)
        }
        var realPicList = ArrayList(tempList)
        return realPicList
    }


}
