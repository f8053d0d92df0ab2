// Stand-in for XPopup's builder: not the library; written from this app's calls.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.interfaces.XPopupCallback

object XPopup {
    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun dismissOnBackPressed(value: Boolean) = apply { info.isDismissOnBackPressed = value }
        fun dismissOnTouchOutside(value: Boolean) = apply { info.isDismissOnTouchOutside = value }
        /**
         * This and the three options below are only stored: this stub's BasePopupView never reads
         * them, while XPopup acts on each.
         */
        fun moveUpToKeyboard(value: Boolean) = apply { info.moveUpToKeyboard = value }
        fun isViewMode(value: Boolean) = apply { info.isViewMode = value }
        fun isDestroyOnDismiss(value: Boolean) = apply { info.isDestroyOnDismiss = value }
        fun enableDrag(value: Boolean) = apply { info.enableDrag = value }
        fun autoOpenSoftInput(value: Boolean) = apply { info.autoOpenSoftInput = value }
        fun autoFocusEditText(value: Boolean) = apply { info.autoFocusEditText = value }
        fun setPopupCallback(callback: XPopupCallback?) = apply { info.xPopupCallback = callback }

        /** Gives the popup these options; show() then puts it on screen. */
        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = info
            popupView.hostContext = context
            return popupView
        }
    }
}
