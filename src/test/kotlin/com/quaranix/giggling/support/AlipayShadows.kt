package com.quaranix.giggling.support

import android.os.Handler
import android.os.Message
import com.quaranix.giggling.dialog.PayOrderPopup
import com.quaranix.giggling.net.RetrofitClient
import com.quaranix.giggling.net.RxScheduler
import com.quaranix.giggling.utils.MyUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import java.net.URLDecoder

/**
 * Alipay that agrees, for tests alone: the served SDK answers every payment and authorisation as
 * failed here, and Robolectric cannot instrument its obfuscated AuthTask and PayTask to shadow
 * them. So these shadows stand in for the one SDK call in the app's methods around it, and hand
 * the app's own handler the map an agreeing Alipay answers. A test method that wants it says
 * `@Config(shadows = [ShadowMyUtils::class], instrumentedPackages = ["com.quaranix.giggling.utils.MyUtils"])`
 * (authorisation) or `@Config(shadows = [ShadowPayOrderPopup::class], instrumentedPackages =
 * ["com.quaranix.giggling.dialog.PayOrderPopup"])` (payment).
 */
object Alipay {
    /** The Alipay user id an authorisation answers. */
    @Volatile var userId = "2088000000000001"

    /** Alipay's notice of a paid trade (its out_trade_no, in the order string or its biz_content), as the server stand-in gets it. */
    fun notifyServer(orderInfo: String) {
        val tradeNo = Regex("out_trade_no\"?[=:]\"?([^&\"]+)").find(URLDecoder.decode(orderInfo, "UTF-8"))!!.groupValues[1]
        val store = TestServer.start().store
        synchronized(store) { store.alipayPaid(tradeNo) }
    }

    fun answer(handler: Handler, what: Int, status: String, result: String) =
        handler.sendMessage(Message.obtain(handler, what, mapOf("resultStatus" to status, "result" to result, "memo" to "")))

    fun handlerOf(owner: Any): Handler =
        owner.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }.get(owner) as Handler
}

/** MyUtils.getGsData as the app has it (infoStr, then AuthTask.authV2 on a thread), Alipay agreeing. */
@Implements(MyUtils::class)
class ShadowMyUtils {
    @RealObject lateinit var utils: MyUtils

    @Implementation
    fun getGsData() {
        utils.compositeDisposable.add(
            RetrofitClient.getInstance().api.infoStr("asdaklsdfd").compose(RxScheduler.Obs_io_main()).subscribe({ entity ->
                val target = entity.data.data.substringAfter("target_id=").substringBefore('&')
                val result = "success=true&result_code=200&app_id=2021000000000000&auth_code=stand-in" +
                    "&scope=kuaijie&alipay_open_id=stand-in&user_id=${Alipay.userId}&target_id=$target"
                Thread { Alipay.answer(Alipay.handlerOf(utils), 2, "9000", result) }.start()
            }, { throw it })
        )
    }
}

/** PayOrderPopup.toAlipay with Alipay paying the order (and telling the server stand-in). A view's shadow extends ShadowViewGroup. */
@Implements(PayOrderPopup::class)
class ShadowPayOrderPopup : ShadowViewGroup() {
    @RealObject lateinit var popup: PayOrderPopup

    @Implementation
    fun toAlipay(orderInfo: String) {
        Thread {
            Alipay.notifyServer(orderInfo)
            Alipay.answer(Alipay.handlerOf(popup), 111, "9000", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}")
        }.start()
    }
}
