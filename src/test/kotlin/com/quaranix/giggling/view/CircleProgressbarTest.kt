/*
 * Drives a CircleProgressbar set to a 5000 ms countdown on a bare activity, collecting every
 * onProgress report (tagged 7) in a list. It checks that reStart() puts progress back at 100, and
 * that no more reports arrive once the activity finishes.
 */
package com.quaranix.giggling.view

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CircleProgressbarTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun bar(reports: MutableList<Pair<Int, Int>>): CircleProgressbar {
        val bar = CircleProgressbar(activity)
        bar.setOutLineColor(0x65000000)
        bar.setOutLineWidth(0)
        bar.setInCircleColor(0x65000000)
        bar.setTimeMillis(5000)
        bar.setCountdownProgressListener(7, object : CircleProgressbar.OnCountdownProgressListener {
            override fun onProgress(what: Int, progress: Int) {
                reports.add(what to progress)
            }
        })
        return bar
    }

    @Test
    fun reStartBeginsAgainAndAFinishingScreenStopsTheCountdown() {
        val reports = ArrayList<Pair<Int, Int>>()
        val bar = bar(reports)
        bar.reStart()
        // Lets one second of the countdown run on the main looper before the second restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        bar.reStart()
        assertEquals(100, bar.progress)
        activity.finish()
        val before = reports.size
        // 6000 ms is longer than the whole 5000 ms countdown, so any report the bar still made
        // would have grown the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertEquals(before, reports.size)
    }
}
