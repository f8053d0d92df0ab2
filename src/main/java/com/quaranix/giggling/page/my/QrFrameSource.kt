package com.quaranix.giggling.page.my

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat

import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.LuminanceSource
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import java.io.FileInputStream
import java.io.IOException

/**
 * Where CaptureActivity gets the pictures it looks for a QR code in.
 */
interface FrameSource {
    /** The newest picture not looked at yet, or null when there is none (yet). */
    fun nextFrame(): LuminanceSource?

    /** Gives back what the source holds (the camera). */
    fun release() {}
}

/**
 * Preview frames of the device camera (NV21, the preview default), shown on the given surface.
 * open() answers null when there is no camera or no CAMERA permission, and the scanner then offers
 * a picture from the gallery instead.
 */
@Suppress("DEPRECATION")
class CameraFrameSource private constructor(private val camera: Camera) : FrameSource, Camera.PreviewCallback {
    private val width: Int
    private val height: Int
    @Volatile
    private var latest: ByteArray? = null
    private var previewing = false

    init {
        val params = camera.parameters
        if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            camera.parameters = params
        }
        val size = camera.parameters.previewSize
        width = size.width
        height = size.height
    }

    /** Starts the preview on holder; frames arrive from then on. */
    fun attach(holder: SurfaceHolder) {
        if (previewing) return
        try {
            camera.setPreviewDisplay(holder)
            camera.setPreviewCallback(this)
            camera.startPreview()
            previewing = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        latest = data
    }

    override fun nextFrame(): LuminanceSource? {
        val data = latest ?: return null
        latest = null
        // A QR code reads the same in any orientation, so the frame is not rotated.
        return PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
    }

    override fun release() {
        camera.setPreviewCallback(null)
        if (previewing) camera.stopPreview()
        previewing = false
        camera.release()
    }

    companion object {
        fun open(context: Context): CameraFrameSource? {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            return try {
                if (Camera.getNumberOfCameras() <= 0) return null
                val camera = Camera.open() ?: Camera.open(0) ?: return null
                CameraFrameSource(camera)
            } catch (e: RuntimeException) {
                // In use by another app, or refused by the device.
                null
            }
        }
    }
}

/**
 * The stand-in for the camera: one still picture (a file or a picked gallery image), looked at
 * once.
 */
class BitmapFrameSource(private var bitmap: Bitmap?) : FrameSource {
    override fun nextFrame(): LuminanceSource? {
        val b = bitmap ?: return null
        bitmap = null
        return QrDecoder.luminance(b)
    }

    override fun release() {
        bitmap = null
    }

    companion object {
        /** Longest side a picture is decoded at; QR codes stay readable well below it. */
        private const val MAX_SIDE = 1600

        fun fromFile(path: String): BitmapFrameSource {
            return try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                FileInputStream(path).use { BitmapFactory.decodeStream(it, null, bounds) }
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight) }
                BitmapFrameSource(FileInputStream(path).use { BitmapFactory.decodeStream(it, null, options) })
            } catch (e: IOException) {
                BitmapFrameSource(null)
            }
        }

        fun fromUri(context: Context, uri: Uri): BitmapFrameSource {
            return try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight) }
                BitmapFrameSource(context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) })
            } catch (e: IOException) {
                BitmapFrameSource(null)
            } catch (e: SecurityException) {
                BitmapFrameSource(null)
            }
        }

        private fun sampleSize(w: Int, h: Int): Int {
            var sample = 1
            while (w / sample > MAX_SIDE || h / sample > MAX_SIDE) sample *= 2
            return sample
        }
    }
}

/**
 * Reads a QR code with zxing: the picture is binarised (HybridBinarizer) and handed to
 * QRCodeReader; a light-on-dark code is tried inverted too.
 */
object QrDecoder {
    private val hints = mapOf(
        DecodeHintType.CHARACTER_SET to "UTF-8",
        DecodeHintType.TRY_HARDER to true
    )

    /** The text of the QR code in source, or null when none is found. */
    fun decode(source: LuminanceSource): String? {
        val reader = QRCodeReader()
        for (candidate in listOf(source, source.invert())) {
            try {
                return reader.decode(BinaryBitmap(HybridBinarizer(candidate)), hints).text
            } catch (e: NotFoundException) {
            } catch (e: ChecksumException) {
            } catch (e: FormatException) {
            } finally {
                reader.reset()
            }
        }
        return null
    }

    fun decode(bitmap: Bitmap): String? = decode(luminance(bitmap))

    fun luminance(bitmap: Bitmap): LuminanceSource {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    }
}
