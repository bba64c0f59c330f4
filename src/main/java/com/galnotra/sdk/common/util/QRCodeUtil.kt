/*
 * Renders a string as a QR code Bitmap with ZXing. QRCodeWriter encodes the content into a bit
 * matrix under the given charset, error-correction and margin hints, and each cell is then copied
 * into an ARGB_8888 pixel array in one of the two supplied colours. It returns null for empty
 * content, non-positive sizes or a WriterException.
 */
package com.galnotra.sdk.common.util

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

import kotlin.jvm.JvmStatic

object QRCodeUtil {

    /**
     * 生成二维码
     * @param content 字符串内容
     * @param width 二维码宽度
     * @param height 二维码高度
     * @param character_set 编码方式
     * @param error_correction 容错率
     * @param margin 空白边距
     * @param color_black 二维码黑色块的颜色
     * @param color_white 二维码空白块的颜色
     */
    @JvmStatic
    @JvmOverloads
    fun createQRCodeBitmap(
        content: String?,
        width: Int,
        height: Int,
        character_set: String? = "UTF-8",
        error_correction: String? = "H",
        margin: String? = "2",
        color_black: Int = Color.BLACK,
        color_white: Int = Color.WHITE,
    ): Bitmap? {
        try {
            /** 1.参数合法性判断  */
            if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
                return null
            }

            // Each hint is added only when its argument is non-empty, so passing null or "" leaves
            // ZXing's own default for that setting.
            val hints = Hashtable<EncodeHintType, Any>()

            if (!character_set.isNullOrEmpty()) {
                /** 字符转码格式设置  */
                hints[EncodeHintType.CHARACTER_SET] = character_set
            }

            if (!error_correction.isNullOrEmpty()) {
                /** 容错率设置  */
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction
            }

            if (!margin.isNullOrEmpty()) {
                /** 空白边距设置  */
                hints[EncodeHintType.MARGIN] = margin
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法中 */
            var bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                hints)

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)数据将像素装入像素数组中 */
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix[x, y]) {
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象  */
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .apply { setPixels(pixels, 0, width, 0, 0, width, height) }
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }
}
