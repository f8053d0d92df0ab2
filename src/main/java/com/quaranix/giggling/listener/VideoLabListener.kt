/*
 * Extends XPopupCallback, so implementers handle popup lifecycle events as well as submitOk with
 * two strings.
 */
package com.quaranix.giggling.listener

import com.lxj.xpopup.interfaces.XPopupCallback

interface VideoLabListener : XPopupCallback {
    fun submitOk(data: String, titles: String)
}
