// Stand-in for Qiniu's LogUtil (absent from the served SDK 7.5.2): not the library; written from this app's
// calls. Logs through android.util.Log.
package com.qiniu.android.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
