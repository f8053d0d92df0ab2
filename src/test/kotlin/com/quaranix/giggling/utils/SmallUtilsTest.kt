package com.quaranix.giggling.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.quaranix.giggling.view.FlowLayout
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
        et.setText("138 0013\u30000000\t")
        assertEquals("13800130000", et.text.toString())
        et.text.insert(3, " ")
        assertEquals("13800130000", et.text.toString())
    }

    @Test
    fun emptyViewsSayNoData() {
        val light = EmptyViewUtils.getEmptyView(activity) as TextView
        val dark = EmptyViewUtils.getBlackEmptyView(activity) as TextView
        assertEquals("暂无数据", light.text.toString())
        assertEquals("暂无数据", dark.text.toString())
        assertTrue(light.currentTextColor != dark.currentTextColor)
    }

    @Test
    fun richTextGoesIntoWebViewOrTextView() {
        val web = WebView(activity)
        FuWenBenUtils.setHtml(web, "<p><img src=\"http://x/1.jpg\"></p>")
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("text/html", loaded.mimeType)
        assertTrue(loaded.data.contains("<img src=\"http://x/1.jpg\">"))
        assertTrue(loaded.data.contains("max-width:100%"))

        val tv = TextView(activity)
        FuWenBenUtils.setHtml(tv, "<b>好物</b>推荐")
        assertEquals("好物推荐", tv.text.toString())
    }

    @Test
    fun versionNameComesFromPackageInfo() {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        assertEquals(info.versionName ?: "", UpdateManager.getVerName(activity))
    }

    @Test
    fun flowLayoutWrapsChildrenWithTheirMargins() {
        val flow = FlowLayout(activity)
        repeat(3) {
            val v = View(activity)
            val lp = ViewGroup.MarginLayoutParams(400, 100)
            lp.setMargins(0, 10, 24, 0)
            v.layoutParams = lp
            flow.addView(v)
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        flow.layout(0, 0, 1000, flow.measuredHeight)
        // Two per line (2 × 424 ≤ 1000), the third wraps.
        assertEquals(220, flow.measuredHeight)
        assertEquals(0, flow.getChildAt(0).left)
        assertEquals(424, flow.getChildAt(1).left)
        assertEquals(0, flow.getChildAt(2).left)
        assertEquals(120, flow.getChildAt(2).top)
    }
}
