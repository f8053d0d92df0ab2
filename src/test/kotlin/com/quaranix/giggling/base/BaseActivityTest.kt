/*
 * Checks shared base-screen behaviour through JifenGuiActivity, with each test calling
 * TestServer.start first. The layout is wrapped in a FrameLayout that also holds the loading
 * image, and loading shows and hides through either overload. The toolbar back button finishes the
 * screen, and ActivityStack finishes every open screen. HintDialog binds its texts and callbacks,
 * and click throttles repeated taps unless it is given 0.
 */
package com.quaranix.giggling.base

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quaranix.giggling.R
import com.quaranix.giggling.dialog.HintDialog
import com.quaranix.giggling.page.my.JifenGuiActivity
import com.quaranix.giggling.support.TestServer
import com.quaranix.giggling.utils.ext.click
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ActivityStack

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Before
    fun server() {
        TestServer.start()
    }

    private fun open() = Robolectric.buildActivity(JifenGuiActivity::class.java).setup().get()

    @Test
    fun contentSitsInTheLoadingFrameAndLoadingToggles() {
        val activity = open()
        // The first child of the content frame is the wrapper that holds both the loading image
        // and the layout.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(root is FrameLayout)
        val loading = activity.findViewById<View>(R.id.loading_image)
        assertSame(root, loading.parent)
        // Walks up from the layout's own view. Reaching null instead of the root fails the
        // assertSame.
        var parent = activity.findViewById<View>(R.id.text).parent
        while (parent !== root && parent != null) parent = parent.parent
        assertSame(root, parent)
        // The Int overload and the Boolean overload drive the same image, and both hideLoading and
        // showLoading(false) end at GONE.
        activity.showLoading(1)
        assertEquals(View.VISIBLE, loading.visibility)
        activity.hideLoading()
        assertEquals(View.GONE, loading.visibility)
        activity.showLoading(true)
        assertEquals(View.VISIBLE, loading.visibility)
        activity.showLoading(false)
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun toolbarBackClosesTheScreen() {
        val activity = open()
        activity.findViewById<View>(R.id.toolbarBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clearAllActivityClosesEveryOpenScreen() {
        val first = open()
        val second = open()
        // Both screens were registered when opened, so one call finishes the two.
        ActivityStack.getScreenManager().clearAllActivity()
        assertTrue(first.isFinishing)
        assertTrue(second.isFinishing)
    }

    @Test
    fun hintDialogShowsItsTextsAndCallsBack() {
        val activity = open()
        var ok = 0
        val dialog = HintDialog(object : HintDialog.BtnClickListener {
            override fun okBtn(dialog: HintDialog) {
                ok++
            }
        }, "标题", "内容", null)
        // Idling the main looper runs the pending fragment transaction, so requireView has a view.
        dialog.show(activity.supportFragmentManager, "")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals("标题", view.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("内容", view.findViewById<TextView>(R.id.content_tv).text.toString())
        view.findViewById<View>(R.id.ok_btn).performClick()
        assertEquals(1, ok)
        // Cancel dismisses the dialog, and the second idle lets the removal finish before isAdded
        // is read.
        view.findViewById<View>(R.id.cancel_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun clickWithAViewArgumentThrottlesLikeTheExtension() {
        val activity = open()
        val throttled = TextView(activity)
        val free = TextView(activity)
        var a = 0
        var b = 0
        // With the default interval the second quick tap is dropped, so a ends at 1, while b, with
        // interval 0, counts both taps.
        click(throttled) { a++ }
        click(free, 0) { b++ }
        repeat(2) {
            throttled.performClick()
            free.performClick()
        }
        assertEquals(1, a)
        assertEquals(2, b)
    }
}
