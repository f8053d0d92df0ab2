/*
 * Renders QR codes as ARGB_8888 bitmaps with ZXing. Each non-empty string setting becomes an
 * encode hint, QRCodeWriter turns the content into a BitMatrix of the requested size, and every
 * matrix cell is mapped to one of two caller-given colours in a pixel array that is copied into
 * the bitmap. The second overload can then pass the result to addLogo, which draws a logo scaled
 * to a fraction of the code over its centre. Both return null for empty content, a negative size
 * or a WriterException. createCircleBitmap stands apart and clips a bitmap to a circle.
 */
package com.quaranix.giggling.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

/**
 * 创建二维码图片的工具类
 */
object MyBitmapUtils {


    //创建二维码位图 (支持自定义配置和自定义样式)
    fun createQRCodeBitmap(
            content: String, width: Int, height: Int,
            character_set: String, error_correction_level: String,
            margin: String, color_black: Int, color_white: Int

    ): Bitmap? = when {

        //字符串内容判空
        TextUtils.isEmpty(content) -> null
        //宽和高>=0
        width < 0 || height < 0 -> null

        else -> try {

            /** 1.设置二维码相关配置 */
            val hints = Hashtable<EncodeHintType, String>().apply {

                //字符转码格式设置
                if (!TextUtils.isEmpty(character_set)) {
                    put(EncodeHintType.CHARACTER_SET, character_set)
                }

                //容错率设置
                if (!TextUtils.isEmpty(error_correction_level)) {
                    // ZXing parses this string as an error-correction level name such as L, M, Q
                    // or H.
                    put(EncodeHintType.ERROR_CORRECTION, error_correction_level)
                }

                //空白边距设置
                if (!TextUtils.isEmpty(margin)) {
                    // ZXing parses the margin string as an integer quiet-zone width in modules.
                    put(EncodeHintType.MARGIN, margin)
                }
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            val pixels = IntArray(width * height)

            // Pixels are stored row by row, so cell (x, y) goes to index y * width + x. For
            // example, with width 300, cell (5, 2) lands at 605.
            for (y in 0 until height) {
                for (x in 0 until width) { //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块

                    //设置自定义二维码颜色
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                // The stride equals width, so each row of the array maps onto one bitmap row with
                // no padding.
                setPixels(pixels, 0, width, 0, 0, width, height)
            }

        } catch (e: WriterException) {
            // Only WriterException is caught. It is logged, and the when branch yields null.
            e.printStackTrace()
            null
        }
    }

    //创建二维码位图 (支持自定义配置、自定义样式、自定义Logo图片)
    fun createQRCodeBitmap(
            content: String, width: Int, height: Int,
            character_set: String, error_correction_level: String,
            margin: String, color_black: Int, color_white: Int,
            logoBitmap: Bitmap?, logoPercent: Float

    ): Bitmap? = when {

        //字符串内容判空
        TextUtils.isEmpty(content) -> null
        //宽和高>=0
        width < 0 || height < 0 -> null

        else -> try {

            /** 1.设置二维码相关配置 */
            val hints = Hashtable<EncodeHintType, String>().apply {

                //字符转码格式设置
                if (!TextUtils.isEmpty(character_set)) {
                    put(EncodeHintType.CHARACTER_SET, character_set)
                }

                //容错率设置
                if (!TextUtils.isEmpty(error_correction_level)) {
                    put(EncodeHintType.ERROR_CORRECTION, error_correction_level)
                }

                //空白边距设置
                if (!TextUtils.isEmpty(margin)) {
                    put(EncodeHintType.MARGIN, margin)
                }
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                for (x in 0 until width) { //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块

                    //设置自定义二维码颜色
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            }

            // Without a logo, the plain code bitmap is returned. With one, addLogo returns a new
            // bitmap and this plain one is left unused.
            if (null != logoBitmap) {
                addLogo(resultBitmap, logoBitmap, logoPercent)
            } else resultBitmap

        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    //添加logo的方法
    private fun addLogo(srcBitmap: Bitmap?, logoBitmap: Bitmap?, logoPercent: Float): Bitmap? = when {

        //原图为null的判断  -  返回null
        null == srcBitmap -> null

        //logo为null的判断  -  返回原图srcBitmap
        null == logoBitmap -> srcBitmap

        else -> {

            //logo大小默认为二维码整体大小的 20%
            val defaultLogoPercent = 0.2f

            //传入的比例系数不在0~1之间时使用默认比例
            val percent = if (logoPercent < 0 || logoPercent > 1) defaultLogoPercent else logoPercent

            //原图宽高
            val srcWidth = srcBitmap.width
            val srcHeight = srcBitmap.height

            //logo图宽高
            val logoWidth = logoBitmap.width
            val logoHeight = logoBitmap.height

            //原图和logo图的宽高浮点数
            val srcWidthF = srcWidth.toFloat()
            val logoWidthF = logoWidth.toFloat()

            val srcHeightF = srcHeight.toFloat()
            // The scale factors are computed per axis, so the logo covers percent of each
            // dimension even if that changes its aspect ratio. For example, with a 400×400 code, a
            // 100×100 logo and percent 0.2, both factors are 0.8 about the centre (200, 200). The
            // logo is drawn at (150, 150), and after scaling it spans 80 px, centred.
            val logoHeightF = logoHeight.toFloat()

            //创建一个二维码大小尺寸的图层bitmap
            Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888).apply {

                //创建画布
                Canvas(this).apply {

                    //在canvas上画原图
                    drawBitmap(srcBitmap, 0F, 0F, null)

                    //设置需要缩放的logo的缩放的比例
                    scale(srcWidthF * percent / logoWidthF, srcHeightF * percent / logoHeightF, srcWidthF / 2, srcHeightF / 2)

                    //在canvas上画合适比例大小的logo
                    drawBitmap(logoBitmap, srcWidthF / 2 - logoWidthF / 2, srcHeightF / 2 - logoHeightF / 2, null)
                }
            }
        }
    }


    /**
     * 将bitmap转成圆形
     */
    fun createCircleBitmap(resource: Bitmap): Bitmap {
        // The square's side is the source width alone, so only the source's top-left width×width
        // region can show inside the circle.
        var width = resource.width
        val p = Paint()
        // Anti-aliasing smooths the circle's edge. The same paint is reused below for the image.
        p.isAntiAlias = true
        //创建一个以原图宽度为边长的正方形位图
        var roundPic: Bitmap =
                Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        //创建帮助对原始图片进行画图的画布
        val canvas = Canvas(roundPic)
        // The opaque circle is drawn first so that it serves as the destination mask for the next
        // draw.
        canvas.drawCircle(
                width / 2f,
                width / 2f,
                width / 2f,
                p
        )
        //设置取两层绘图交集。显示上层
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // With SRC_IN, the source's pixels are kept only where the circle already has alpha, so
        // the corners stay transparent. This only works because the xfermode is set after the
        // circle is drawn; set earlier, the circle itself would be drawn against an empty bitmap
        // and vanish.
        canvas.drawBitmap(resource, 0f, 0f, p)
        return roundPic
    }
}
