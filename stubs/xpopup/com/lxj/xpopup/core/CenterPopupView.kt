// Stand-in for XPopup's CenterPopupView: not the library; written from this app's calls.
// Its layout sits in the middle of the screen at its own size.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity

open class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun holderLayoutParams() = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
}
