/*
 * Tests the QR scanner screen by launching it under Robolectric with native graphics and handing
 * it the path of an image file through EXTRA_IMAGE_PATH. A PNG holding a QR code drawn by
 * MyBitmapUtils must make the activity finish with RESULT_OK and the exact payload under
 * "qr_scan_result". A plain white picture must leave it open with no result. With no path at all,
 * the title's right button must start a gallery picker. Each image goes through save, because the
 * activity is given a file on disk, not a bitmap.
 */
package com.quaranix.giggling.page.my

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.quaranix.giggling.R
import com.quaranix.giggling.utils.MyBitmapUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The scanner reads a real QR code (zxing) from the picture stand-in and hands its text back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureActivityTest {

    /**
     * Writes the bitmap as a lossless PNG to a temp file that is removed when the JVM exits, and
     * returns the absolute path the activity receives.
     */
    private fun save(bitmap: Bitmap): String {
        val file = File.createTempFile("qrcode", ".png")
        file.deleteOnExit()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    @Test
    fun aCodeLikeErWeiMaActivityDrawsComesBackAsTheResult() {
        val context = RuntimeEnvironment.getApplication()
        // Four literal pieces joined into one string; the scanner must hand back exactly this
        // text.
        val payload = "com.quaranix.giggling" + "AbCd1234" + "10007" + "xYz789"
        val logo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_head)
        // The !! makes the test fail at once if the utility returns null instead of a bitmap.
        val code = MyBitmapUtils.createQRCodeBitmap(payload, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE, logo, 0.2f)!!
        val intent = Intent(context, CaptureActivity::class.java).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, save(code))

        // The assertions follow setup() directly, so decoding and finishing must happen inside the
        // lifecycle calls that setup() drives.
        val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(payload, shadowOf(activity).resultIntent.getStringExtra("qr_scan_result"))
    }

    @Test
    fun aPictureWithoutACodeKeepsTheScannerOpen() {
        val context = RuntimeEnvironment.getApplication()
        val blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val intent = Intent(context, CaptureActivity::class.java).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, save(blank))

        val activity = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()

        // A picture with no readable code sets no result and does not finish.
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).resultIntent)
    }

    @Test
    fun withoutACameraTheScannerOffersTheGallery() {
        // Built without extras, so there is no image path to decode.
        val activity = Robolectric.buildActivity(CaptureActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.rightTitle).performClick()
        // nextStartedActivity returns and consumes the next recorded start; if nothing was started
        // it is null and the next line throws.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, started.action)
        assertEquals("image/*", started.type)
    }
}
