package com.quaranix.giggling.support

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.test.platform.app.InstrumentationRegistry
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import unnamed.ActivityStack
import java.time.Duration
import java.util.Stack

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

    /** Destroys the screens still in the app's ActivityStack, as leaving the app would (see TestApp). */
    fun closeAll() {
        @Suppress("UNCHECKED_CAST")
        val open = ActivityStack::class.java.getDeclaredField("mActivityStack").apply { isAccessible = true }.get(null) as Stack<Activity>
        for (activity in open.toList().asReversed()) {
            runCatching { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity) }
        }
        open.clear()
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

    /**
     * Runs [taps] with the app's requests held back, then sends them one after another in the order they
     * were made; their answers then wait for the main thread in that order.
     */
    fun inOrder(taps: () -> Unit) {
        val held = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { held }
        try {
            taps()
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        held.triggerActions()
    }
}
