/*
 * Centered dialog whose progress bar is driven from outside through UpDataProgress.
 */
package com.quaranix.giggling.dialog

import android.content.Context
import android.widget.ProgressBar
import com.lxj.xpopup.core.CenterPopupView
import com.quaranix.giggling.R

class UpdatePopup(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Both values are narrowed with toInt, so max 400 and now 100 fill a quarter of the bar;
     * counts above Int.MAX_VALUE wrap instead of clamping.
     */
    fun UpDataProgress(max: Long, now: Long) {
        findViewById<ProgressBar>(R.id.progress_bar).max = max.toInt()
        findViewById<ProgressBar>(R.id.progress_bar).progress = now.toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update
    }
}
