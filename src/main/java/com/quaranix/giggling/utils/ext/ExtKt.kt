/*
 * Adds click helpers that drop taps arriving too soon after the previous one. Each view's last tap
 * time and minimum gap are kept in view tags, so the throttle applies per view. withTrigger only
 * sets the gap. click, clickWithTrigger and clickLogin set it and install a listener that runs the
 * block only when clickEnable allows. clickLogin also requires a saved, non-empty token.
 */
@file:JvmName("ExtKt")

package com.quaranix.giggling.utils.ext

import android.annotation.SuppressLint
import android.view.View
import com.quaranix.giggling.page.login.LoginActivity
import com.quaranix.giggling.store.PreferenceUtil
import com.quaranix.giggling.utils.ToastUtil
import org.jetbrains.anko.startActivity

@SuppressLint("CheckResult")
fun <T : View> T.withTrigger(delay: Long = 600) = apply { triggerDelay = delay }
fun <T : View> T.click(time: Long? = 500, block: (T) -> Unit) {
    // A null time keeps any gap set earlier, for example by withTrigger.
    if (time != null) {
        triggerDelay = time
    }
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

/**
 * Same as view.click(time, block), for callers inside a View (such as a popup), where an
 * unqualified click(...) would otherwise mean this.click. (Its JVM name differs because the
 * extension above compiles to the same signature.)
 */
@JvmName("clickView")
fun <T : View> click(view: T, time: Long? = 500, block: (T) -> Unit) {
    view.click(time, block)
}

@SuppressLint("CheckResult")
fun <T : View> T.clickLogin(time: Long? = 500, content: String? = "", block: (T) -> Unit) {
    if (time != null) {
        triggerDelay = time
    }
    setOnClickListener {
        if (clickEnable()) {
            if (PreferenceUtil.loadToken() != null && PreferenceUtil.loadToken() != "") {
                block(this)

            } else {
                // A custom message only shows that toast. The default empty content shows a login
                // prompt and opens LoginActivity.
                if (content != null && content != "") {
                    ToastUtil.showToast(context, content)
                } else {
                    ToastUtil.showToast(context, "请登录！！！")
                    context?.let { ctx -> ctx.startActivity<LoginActivity>() }
                }


            }

        }
    }
}


@SuppressLint("CheckResult")
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

private fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // Every tap, accepted or not, resets the last time. With a 500 ms gap, taps at 0, 300 and 900
    // ms are run, dropped and run in turn.
    val enable = currentClickTime - triggerLastTime >= triggerDelay
    triggerLastTime = currentClickTime
    return enable
}

// Last click time and click delay are kept as view tags
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
    set(value) {
        setTag(1123460103, value)
    }

/**
 * Defaults to -1 when unset, so a view with no stored delay lets every tap through.
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else -1
    set(value) {
        setTag(1123461123, value)
    }
