/*
 * Runs Alipay account authorisation and binding, and converts dp to pixels. zfbSQ stores the
 * activity, the disposable container and a callback in object-wide lateinit fields and then calls
 * getGsData. getGsData fetches an auth info string, runs Alipay's AuthTask on a new thread, and
 * hands the result to mHandler. On status 9000, the handler pulls the user_id out of the result
 * and bindAli sends it to the bind endpoint. On success, bindAli shows the server message, runs
 * the callback and posts an RxBus refresh event. Because the fields are shared, a later zfbSQ call
 * replaces the previous activity and callback.
 */
package com.quaranix.giggling.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.AuthTask
import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.quaranix.giggling.base.BaseActivity
import com.quaranix.giggling.config.Global
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.view.ErrorUtils
import io.reactivex.disposables.CompositeDisposable

object MyUtils {
    /**
     * This value is set as Message.what on every auth-result message.
     */
    private const val SDK_AUTH_FLAG = 2

    /**
     * These fields are read by getGsData, bindAli and the handler. Reading any of them before
     * zfbSQ assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var compositeDisposable: CompositeDisposable
    lateinit var activity: BaseActivity
    lateinit var payResult: () -> Unit

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds positive results to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (dpValue * scale + 0.5f).toInt()
    }


    fun zfbSQ(
        activity: BaseActivity,
        compositeDisposable: CompositeDisposable,
        payResult: () -> Unit
    ) {
        this.payResult = payResult
        this.compositeDisposable = compositeDisposable
        this.activity = activity
        getGsData()
    }


    // 处理支付宝授权结果
    private val mHandler =
        @SuppressLint("HandlerLeak")
        object : Handler() {
            // Handler() with no looper argument is bound to the thread that first initialises
            // MyUtils, so this runs there rather than on the auth thread.
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // msg.obj is round-tripped through JSON so that its keys fill PayResult's fields
                // by name.
                val payResult: PayOrderPopup.PayResult =
                    Gson().fromJson(Gson().toJson(msg.obj), PayOrderPopup.PayResult::class.java)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // For example, the result "a&user_id=42&target_id=7" yields "42" for binding.
                // Statuses other than 9000 cause no further action.
                if (resultStatus == "9000") {
                    // 授权成功
                    bindAli(subString(payResult.result, "&user_id=", "&target_id"))
                } else if (resultStatus == "6001") {
                    // 用户取消了授权
                }
            }
        }

    private fun bindAli(subString: String) {

        // The request is added to the caller's CompositeDisposable, so disposing that container
        // stops the subscription.
        compositeDisposable.add(RetrofitClient.getInstance().api.zfb_bind("asdaklsdfd", subString)
            .compose(RxScheduler.Obs_io_main())
            .subscribe(
                {

                    ToastUtil.showToast(activity, it.msg)

                    // The callback runs before the RxBus event with an empty payload is posted
                    // under Global.REFRESH_MY.
                    payResult()
                    RxBus.getDefault().post("", Global.REFRESH_MY)

                },
                { throwable -> ErrorUtils.chuliError(throwable, activity) },
                {

                })
        )
    }

    fun getGsData() {
        compositeDisposable.add(
            RetrofitClient.getInstance().api.infoStr("asdaklsdfd")
                .compose(RxScheduler.Obs_io_main())
                .subscribe(
                    { entity ->
                        Thread {
                            // authV2 blocks until the Alipay flow finishes, which is why it runs
                            // on its own thread and reports back by message.
                            val authV2 = AuthTask(activity).authV2(entity.data.data, true)
                            val msg1 = Message()
                            msg1.what = SDK_AUTH_FLAG
                            msg1.obj = authV2
                            mHandler.sendMessage(msg1)
                        }.start()
                    },
                    { throwable -> ErrorUtils.chuliError(throwable, activity) },
                    { })
        )
    }

    /**
     * The method returns the text between the first strStart and the first strEnd. If either
     * marker is missing, it returns an explanatory message string instead of throwing.
     */
    fun subString(str: String, strStart: String, strEnd: String): String {

        /* 找出指定的2个字符在 该字符串里面的 位置 */
        val strStartIndex = str.indexOf(strStart)
        val strEndIndex = str.indexOf(strEnd)
    
        /* index 为负数 即表示该字符串中 没有该字符 */
        return if (strStartIndex < 0) {
            "字符串 :---->" + str + "<---- 中不存在 " + strStart + ", 无法截取目标字符串"
        } else if (strEndIndex < 0) {
            "字符串 :---->" + str + "<---- 中不存在 " + strEnd + ", 无法截取目标字符串"
        } else { /* 开始截取 */
            // Tracing "a&user_id=42&target_id=7": the start index is 1 and the end index is 12, so
            // the slice is "&user_id=42". Dropping the marker's 9 characters leaves "42".
            val substring = str.substring(strStartIndex, strEndIndex).substring(strStart.length)
            substring
        }
    }


}
