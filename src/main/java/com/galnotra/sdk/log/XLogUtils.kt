/*
 * Holds file helpers for the log feature: a reflective check of a debug system property, a Base64
 * MD5 of a file, and a folder zip. In the zip, zipFolder opens one stream and zipFiles walks the
 * tree writing entries into it.
 */
package com.galnotra.sdk.log

import android.util.Base64
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object XLogUtils {
    fun checkSysProp(): Boolean {
        return try {
            // SystemProperties is reached by reflection. invoke gets a null receiver because get
            // is static, and "false" is the fallback, so only an exact "true" returns true and any
            // reflection failure returns false.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            val value = method.invoke(null, "debug.park.log", "false") as String
            Log.i("check_sys_prop", "value = $value")
            "true" == value
        } catch (e: Exception) {
            false
        }
    }

    fun getFileMD5Byte(file: File): String {
        if (!file.isFile) {
            return ""
        }
        val digest: MessageDigest?
        var return_value = ""
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { `in` ->
                while (`in`.read(buffer, 0, 1024).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
            }
            // A 16-byte digest becomes 24 Base64 characters, two of them padding, with no line
            // break; a non-file or a read error gives "".
            return_value = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        } catch (ignored: Exception) {
        }
        return return_value
    }

    @Throws(IOException::class)
    fun zipFolder(folderPath: String?, zipFilePath: String?): File? {
        if (folderPath.isNullOrBlank() || zipFilePath.isNullOrBlank()) {
            return null
        }

        val folder = File(folderPath)
        val zipFile = File(zipFilePath)

        // Entry names start at the folder's own name, so a folder park/log holding a.log yields
        // the entry log/a.log. An existing zip file is overwritten, and IOExceptions propagate.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zipOut ->
            zipFiles(folder, folder.name, zipOut)
        }

        return zipFile
    }

    @Throws(IOException::class)
    private fun zipFiles(fileToZip: File, parentDirPath: String, zipOut: ZipOutputStream) {
        // Hidden files and folders, such as dot-files, are left out with all their contents.
        if (fileToZip.isHidden) {
            return
        }

        if (fileToZip.isDirectory) {
            // 检查目录是否为空
            val children = fileToZip.listFiles()
            if (children == null || children.isEmpty()) {
                // An empty or unlistable folder still gets a "name/" entry, so it survives in the
                // archive.
                val emptyDirEntry = ZipEntry("$parentDirPath/")
                zipOut.putNextEntry(emptyDirEntry)
                zipOut.closeEntry()
            } else {
                children.forEach { childFile ->
                    zipFiles(childFile, "$parentDirPath/${childFile.name}", zipOut)
                }
            }
            return
        }

        FileInputStream(fileToZip).use { fis ->
            val zipEntry = ZipEntry(parentDirPath)
            zipOut.putNextEntry(zipEntry)
            fis.copyTo(zipOut, 4096)
            zipOut.closeEntry()
        }
    }
}
