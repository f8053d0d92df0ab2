package com.quaranix.giggling.support

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part under Robolectric: start the activity the app asked for, and let time pass on the main thread. */
object Host {
    fun next(current: Activity): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: error("${current.javaClass.simpleName} started nothing")
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).run {
        idle()
        idleFor(time)
    }

    /** Lets background threads post to the main thread until [done] holds (10 s at most). */
    fun idleUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            Thread.sleep(50)
            idle(Duration.ofMillis(100))
        }
        return false
    }
}
