/*
 * Turns a Throwable into a toast and a log entry. Socket timeouts, refused connections and unknown
 * hosts all get the same timeout text. A ResultException first has its errCode checked by
 * UserUtils.isGuoQI and then shows its errMsg. Anything else shows its localized message, or its
 * toString when that is null.
 */
package com.quaranix.giggling.view

import android.content.Context
import android.util.Log
import com.quaranix.giggling.net.ResultException
import com.quaranix.giggling.utils.ToastUtil
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorUtils {
    fun chuliError(e: Throwable, context: Context) {
        var msg = ""
        try {
            try {
                msg = if (e is SocketTimeoutException
                    || e is ConnectException
                    || e is UnknownHostException
                ) {
                    //请求超时
                    "网络连接超时，请稍后再试..."
                } else if (e is ResultException) {
                    //接口请求异常
                    // This runs before the error toast, so a 401 shows the expiry toast, then the
                    // error toast, while the login screen opens.
                    UserUtils.isGuoQI(e.errCode, context)
                    e.errMsg
                } else {
                    //未知错误
                    e.localizedMessage ?: e.toString()
                }
                ToastUtil.showToast(context, msg)
                Log.e("error", context.packageName + "=====Error=======>" + e)
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } finally {

        }


    }
}
