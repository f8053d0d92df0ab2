// Stand-in for AgentWeb's LogUtils: not the library; written from this app's calls. Logs through android.util.Log.
package com.just.agentweb

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
