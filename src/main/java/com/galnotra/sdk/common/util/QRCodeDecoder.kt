/*
 * Reads an image through the content resolver and converts its pixels to luminance data. It then
 * runs the ZXing multi-format reader over that data and returns the first code found, or null.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

/**
 * 从图片 Uri 识别二维码
 */
object QRCodeDecoder {

    private const val TAG = "QRCodeDecoder"

    /**
     * 识别失败或图片读取失败时返回 null
     */
    fun decode(context: Context, uri: Uri): Result? {
        return try {
            // A Uri the resolver cannot open, or bytes BitmapFactory cannot decode, both end in
            // null through the elvis return.
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: return null
            // Holds one ARGB int per pixel, row by row, with a stride equal to the width; a
            // 4000x3000 image takes 12,000,000 ints.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // TRY_HARDER makes the search more thorough at the cost of speed. When no code is
            // found, decode throws NotFoundException, which the catch turns into null.
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            )
        } catch (e: Exception) {
            LLog.w(TAG, "decode $uri failed", e)
            null
        }
    }
}
