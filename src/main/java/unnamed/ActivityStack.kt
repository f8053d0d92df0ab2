/*
 * Tracks open activities in one shared stack so they can be finished singly, by class, or all
 * together. The stack lives in the companion, so every instance, including screenManager, works on
 * the same list; pushActivity adds to it, while popActivity and clearAllActivity both finish and
 * remove entries.
 */
package unnamed

import android.app.Activity
import com.quaranix.giggling.base.BaseActivity
import java.util.Stack

/**
 * activity栈
 */
class ActivityStack private constructor() {
    /**
     * 弹出（结束）指定的Activity
     */
    fun popActivity(activity: Activity?) {
        if (activity != null) {
            activity.finish()
            mActivityStack.remove(activity)
        }
    }

    fun pushActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    /**
     * 结束所有Activity
     */
    fun clearAllActivity() {
        while (!mActivityStack.isEmpty()) {
            val activity = mActivityStack.pop()
            activity?.finish()
        }
    }

    fun finishActivity(acts: List<Class<out BaseActivity>>): Int {
        var count = 0
        for (activity in mActivityStack) {
            for (c in acts) {
                // Matches the exact class only, so subclasses are skipped; matched activities are
                // finished but stay in the stack, and the returned count tallies each match.
                if (activity.javaClass == c) {
                    activity.finish()
                    count++
                }
            }
        }
        return count
    }


    companion object {
        @JvmField val screenManager = ActivityStack()
        fun getScreenManager() = screenManager

        /**
         * Activity 堆栈
         */
        private val mActivityStack = Stack<Activity>()
    }
}
