// Stand-in for XPopup's PopupInfo: not the library; written from this app's calls.
// The options an XPopup.Builder collects for one popup.
package com.lxj.xpopup.core

import com.lxj.xpopup.interfaces.XPopupCallback

class PopupInfo {
    var isDismissOnBackPressed = true
    var isDismissOnTouchOutside = true
    var moveUpToKeyboard = true
    var isViewMode = false
    var isDestroyOnDismiss = false
    var enableDrag = true
    var autoOpenSoftInput = false
    var autoFocusEditText = true
    var xPopupCallback: XPopupCallback? = null
}
