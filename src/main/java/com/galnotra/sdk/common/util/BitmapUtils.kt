/*
 * Decodes images from content URIs and file paths at a reduced size, rescales and encodes bitmaps,
 * saves them to app storage, and drives the system image picker and the lookup of file paths for
 * picked URIs. Sizing takes two passes. getOptions reads only the image bounds into a Point,
 * getScale turns those bounds and the requested size into a power-of-two sample size, and
 * getBitmap reopens the source and decodes it with that sample size. The pick-result handlers send
 * a returned URI through that decode, and shrink a bitmap found in the extras with compressBitmap.
 * Most failures are printed and turned into null or empty results.
 */
package com.galnotra.sdk.common.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.WindowManager
import com.galnotra.sdk.base.ext.safeLet
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.pow

/**
 * Holds no state, so every member depends only on its arguments and calls can come in any order.
 */
object BitmapUtils {

    /**
     * Opens the URI twice, once for the bounds and once for the decode, because each pass consumes
     * and closes its own stream. The openInputStream calls sit outside getBitmap's catch, which is
     * why FileNotFoundException is declared. Null arguments, non-positive sizes, missing bounds or
     * a null second stream give null.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getScaledBitmapSafely(resolver: ContentResolver?, uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (resolver != null && uri != null && reqWidth > 0 && reqHeight > 0) {
            val size = getBitmapFileSize(resolver, uri) ?: return null
            val stream = resolver.openInputStream(uri)
            if (stream != null) {
                return getBitmap(stream, getScale(size, reqWidth, reqHeight))
            }
        }
        return null
    }

    /**
     * Doubles the scale while halving once more would still keep both sides at or above the
     * request, so the result is 1, 2, 4, … up to 64. Example: a 4000x3000 image with a 1000x1000
     * request passes at scale 1 (2000x1500), then stops at scale 2 because 750 < 1000. A null size
     * gives 1.
     */
    private fun getScale(size: Point?, reqWidth: Int, reqHeight: Int): Int {
        var scale = 1
        if (size != null) {
            do {
                if (size.x / scale / 2 < reqWidth || size.y / scale / 2 < reqHeight) {
                    break
                }
                scale *= 2
            } while (scale.toDouble() <= 2.0.pow(5.0))
        }
        return scale
    }

    /**
     * Same two passes as the URI version, but a new FileInputStream is opened for the decode. An
     * empty path or unreadable bounds give null before that stream is opened.
     */
    @JvmStatic
    fun getScaledBitmapSafely(filePath: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (!TextUtils.isEmpty(filePath) && reqWidth > 0 && reqHeight > 0) {
            val size = getBitmapFileSize(filePath) ?: return null
            return getBitmap(FileInputStream(filePath), getScale(size, reqWidth, reqHeight))
        }
        return null
    }

    /**
     * inSampleSize makes the decoder skip pixels, so scale 2 yields about half of each side. An
     * OutOfMemoryError is not an Exception and passes this catch; the pick-result handlers catch
     * it themselves.
     */
    private fun getBitmap(stream: InputStream, scale: Int): Bitmap? {
        return try {
            stream.use {
                BitmapFactory.Options().let { options ->
                    options.inSampleSize = scale
                    BitmapFactory.decodeStream(stream, null, options)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uses the larger screen side for both limits so the target is the same in portrait and
     * landscape. For example, a 1080x2340 display asks for 2340x2340, and the image is only halved
     * while both sides stay at or above 2340. Without a context the limit is 1024.
     */
    @JvmStatic
    fun getScaledBitmapSafely(filePath: String?, context: Context?): Bitmap? {
        val reqWidth: Int
        val reqHeight: Int
        if (context != null) {
            val size = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getSize(size)
            reqWidth = Math.max(size.x, size.y)
            reqHeight = reqWidth
        } else {
            reqWidth = 1024
            reqHeight = 1024
        }
        return getScaledBitmapSafely(filePath, reqWidth, reqHeight)
    }

    /**
     * If openInputStream returns null, getOptions still returns fresh Options, so this gives
     * Point(0, 0) rather than null. getScale then returns 1, and the caller's null second stream
     * ends the decode.
     */
    fun getBitmapFileSize(resolver: ContentResolver?, uri: Uri?): Point? =
        safeLet(resolver, uri) { r, u ->
            val point = getOptions(r.openInputStream(u))?.let { options ->
                Point(options.outWidth, options.outHeight)
            }
            point
        }

    /**
     * inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without allocating
     * pixels. The stream is closed by use. Exceptions during that read give null.
     */
    private fun getOptions(inputStream: InputStream?): BitmapFactory.Options? {
        try {
            return BitmapFactory.Options().let { options ->
                options.inJustDecodeBounds = true
                inputStream?.use {
                    BitmapFactory.decodeStream(inputStream, null, options)
                }
                options
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A missing file makes FileInputStream throw inside the try, so the result is null rather than
     * an exception.
     */
    fun getBitmapFileSize(filePath: String?): Point? {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return null
            }
            return getOptions(FileInputStream(filePath))?.let {
                    options ->
                Point(options.outWidth, options.outHeight)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * In-memory counterpart of getScale. It checks before each doubling and stops once the scale
     * passes 32, so it also tops out at 64. Example: 800x600 with a 200x200 request doubles once
     * (400x300 still fits), then stops because 150 < 200, giving a 400x300 copy. The input bitmap
     * is not recycled.
     */
    fun compressBitmap(bm: Bitmap?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (bm != null && reqWidth > 0 && reqHeight > 0) {
            val w = bm.width
            val h = bm.height
            var scale = 1
            while (w / scale / 2 >= reqWidth && h / scale / 2 >= reqHeight) {
                scale *= 2
                if (scale.toDouble() > 2.0.pow(5.0)) {
                    break
                }
            }
            val w1 = (w * 1.0 / scale).toInt()
            val h1 = (h * 1.0 / scale).toInt()
            val matrix = Matrix()
            matrix.postScale(w1.toFloat() / w, h1.toFloat() / h)
            // The matrix is built from the truncated target sizes, so the output sides come out as
            // whole-number divisions of the source. The true flag turns on bilinear filtering.
            return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true)
        }
        return null
    }

    /*
     *函数:zoomImage
     *功能:图片根据传参大小进行缩放
     */
    @JvmStatic
    fun zoomImage(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap{
        // 获取图片的宽和高
        val width = bgimage.width.toFloat()
        // The two factors below are target over source for each axis, so the aspect ratio changes
        // when they differ. Example: 400x200 to 100x100 gives 0.25 and 0.5.
        val height = bgimage.height.toFloat()
        // 创建操作图片的matrix对象
        val matrix = Matrix()
        // 缩放图片操作
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)
        // 得到缩放后的图片
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }

    /**
     * Encodes as WEBP whatever the caller expects, with quality on the 0–100 scale. With
     * needRecycle the bitmap is recycled right after encoding, so the caller must not draw it
     * again. An exception during encoding gives null.
     */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap, quality: Int, needRecycle: Boolean): ByteArray? {
        try {
            val output = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.WEBP, quality, output)
            if (needRecycle) {
                bmp.recycle()
            }
            return output.toByteArray().apply { output.close() }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The chosen image comes back in onActivityResult under requestCode, where
     * handleImagePickResult turns it into a bitmap. A null activity does nothing.
     */
    @JvmStatic
    fun startImagePicker(activity: Activity?, requestCode: Int) {
        if (activity != null) {
            // 打开相册
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The target is a square of the larger display side. A result with a URI goes through the
     * two-pass decode. Otherwise a Bitmap stored under the "data" extra is shrunk with
     * compressBitmap, and a missing key or a non-Bitmap value gives null. Both exceptions and
     * OutOfMemoryError end in a null result.
     */
    @JvmStatic
    fun handleImagePickResult(activity: Activity?, data: Intent?): Bitmap? {
        if (data != null && activity != null) {
            var bitmap: Bitmap? = null
            val size = activity.windowManager.defaultDisplay.let {
                Math.max(it.width, it.height)
            }
            try {
                // 从相册返回的数据
                val uri = data.data
                if (uri != null) {
                    // 从Uri读取缩放后的图片
                    bitmap = getScaledBitmapSafely(activity.contentResolver, uri, size, size)
                } else {
                    // 从相机返回的数据，得到缩略图
                    bitmap = data.extras?.run { if (containsKey("data")) this else null }
                        ?.run { get("data") }?.run { if (this is Bitmap) this else null }
                        ?.let { compressBitmap(it, size, size) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
            }
            return bitmap
        } else {
            return null
        }
    }

    /**
     * Same flow as the display-sized variant, with the caller's width and height as the lower
     * bounds for both the sample size and compressBitmap.
     */
    @JvmStatic
    fun handleImagePickResult(activity: Activity?, data: Intent?, width: Int, height: Int): Bitmap? {
        if (data != null && activity != null) {
            var bitmap: Bitmap? = null
            try {
                // 从相册返回的数据
                val uri = data.data
                if (uri != null) {
                    // 从Uri读取缩放后的图片
                    bitmap = getScaledBitmapSafely(activity.contentResolver, uri, width, height)
                } else {
                    // 从相机返回的数据，得到缩略图
                    bitmap = data.extras?.run { if (containsKey("data")) this else null }
                        ?.run { get("data") }?.run { if (this is Bitmap) this else null }
                        ?.let { compressBitmap(it, width, height) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
            }
            return bitmap
        } else {
            return null
        }
    }

    /**
     * Writes a JPEG at quality 100 into the app's private filesDir, named by the current time down
     * to the millisecond. Returns the absolute path on success.
     */
    @JvmStatic
    fun Bitmap.saveBitmapToLocalPath(context: Context): String {
        let { bitmap ->

            //首先保存图片，生成新的文件名，yyyy-MM-ddHH:mm:ss.SSS避免文件名重复
            SimpleDateFormat("yyyy-MM-ddHH:mm:ss.SSS", Locale.getDefault())
                .format(Date(System.currentTimeMillis())).plus(".jpg").let { name ->
                File(context.filesDir, name).let { file ->

                    try {
                        val fos = FileOutputStream(file)
                        fos.use {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                        }
                        return file.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Reached only when opening or writing the file threw, so an empty string means nothing
        // was saved.
        return ""
    }

    /**
     * 从Uri中提取出真实路径  根据Uri从媒体库查询文件路径 及一些异常兼容处理。
     * @param uri
     * @return
     */
    @JvmStatic
    fun getRealPathFromUri(context: Context?, uri: Uri?): String? {
        // The order of the checks matters: file-scheme URIs are cut apart as text, document URIs
        // are looked up by id, and remaining content URIs are queried directly. Anything else goes
        // to the document-id lookup.
        return safeLet(context, uri) {
            context, it ->
            when {
                // 国产奇葩手机内置相册Uri为file开头
                "file".equals(it.scheme, ignoreCase = true) -> getRealPathFromUri_Byfile(context, it)
                // 文档Uri
                DocumentsContract.isDocumentUri(context, it) -> getRealPathFromUri_AboveApi19(context, it)
                // content开头的Uri
                "content".equals(it.scheme, ignoreCase = true) -> getRealPathFromUri_Api11To18(context, it)
                // 其他情况按文档Uri处理
                else -> getRealPathFromUri_AboveApi19(context, it)
            }
        }
    }

    /**
     * 处理国产奇葩手机uri以file开头的问题
     * @param context
     * @param uri
     * @return
     */
    private fun getRealPathFromUri_Byfile(context: Context, uri: Uri): String {
        // 转换的固定格式，利于截取
        val bitmapPath = Uri.decode(uri.toString().substring(
            uri.toString().indexOf(":",
                startIndex = 0,
                ignoreCase = false
            ) + 3))
        return bitmapPath

    }

    /**
     * 此方法 适用于API19以上
     * @param context
     * @param uri
     * @return
     */
    private fun getRealPathFromUri_AboveApi19(context: Context, uri: Uri): String? {
        // A document id such as "image:42" is split on ':' and its second part is matched against
        // the _ID column of external images to read the DATA column. An id without ':' throws on
        // the index and ends as null.
        var filePath: String? = null
        try {
            // A Uri that is not a document Uri throws here, and the catch turns that into a null path.
            val wholeID = DocumentsContract.getDocumentId(uri)
            // 使用':'分割
            val id = wholeID.split(":")[1]
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val selection = MediaStore.Images.Media._ID + "=?"
            val selectionArgs = arrayOf(id)
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                selection, selectionArgs, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex(proj[0])
                // An empty cursor gives null. A missing column gives index -1, getString throws,
                // and the catch leaves filePath null.
                filePath = if(cursor.moveToFirst()) cursor.getString(columnIndex) else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }

    /**
     * API11 ~ API18版本使用的
     * @param context
     * @param uri
     * @return
     */

    private fun getRealPathFromUri_Api11To18(context: Context, uri: Uri): String? {
        // loadInBackground runs the query synchronously on the calling thread. The moveToFirst
        // result is ignored, so an empty cursor makes getString throw and the result stays null.
        var filePath: String? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            CursorLoader(context, uri, projection, null, null, null).loadInBackground()?.use { cursor ->
                cursor.moveToFirst()
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }

    /**
     * API11之前使用
     * @param context
     * @param uri
     * @return
     */
    private fun getRealPathFromUri_BelowApi11(context: Context, uri: Uri): String? {
        // 获取图片路径
        var filePath: String? = null
        // Queries the URI itself through the ContentResolver, reading the DATA column of the first
        // row, with the same null result on an empty cursor or any exception.
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                cursor.moveToFirst()
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }
}
