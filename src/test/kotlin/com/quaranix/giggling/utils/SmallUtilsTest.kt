/*
 * Checks three small helpers on views of a bare activity: SpaceFilter on an EditText, the toast
 * ErrorUtils.chuliError gives for an exception with no message, and FuWenBenUtils.setHtml into
 * both a WebView and a TextView.
 */
package com.quaranix.giggling.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.quaranix.giggling.view.ErrorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallUtilsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun spaceFilterDropsSpacesFromTypedAndPastedText() {
        val et = EditText(activity)
        et.filters = arrayOf(SpaceFilter())
        // The text holds a space, an ideographic space (U+3000) and a tab. All three are dropped,
        // which leaves the 11 digits.
        et.setText("138 0013\u30000000\t")
        assertEquals("13800130000", et.text.toString())
        // An insert after the third digit passes through the filter too, so the text stays the
        // same.
        et.text.insert(3, " ")
        assertEquals("13800130000", et.text.toString())
    }

    @Test
    fun anErrorWithoutAMessageIsStillToasted() {
        ErrorUtils.chuliError(IllegalStateException(), activity)
        // With no message, the toasted word is the exception's class name, read back from
        // ToastUtil.showWord.
        assertEquals("java.lang.IllegalStateException", ToastUtil.showWord)
    }

    @Test
    fun richTextGoesIntoWebViewOrTextView() {
        val web = WebView(activity)
        FuWenBenUtils.setHtml(web, "<p><img src=\"http://x/1.jpg\"></p>")
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("text/html", loaded.mimeType)
        assertTrue(loaded.data.contains("<img src=\"http://x/1.jpg\">"))
        // The WebView gets the HTML as text/html with the img kept and a max-width:100% style
        // added. The TextView gets the text with its tags stripped.
        assertTrue(loaded.data.contains("max-width:100%"))

        val tv = TextView(activity)
        FuWenBenUtils.setHtml(tv, "<b>好物</b>推荐")
        assertEquals("好物推荐", tv.text.toString())
    }

}
