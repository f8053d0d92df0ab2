/*
 * Single-method counterpart to OnClickListenerNew, keeping only onYesClick and its nullable text.
 */
package com.quaranix.giggling.listener

interface YesOnClickListenerNew {
    fun onYesClick(text: String?)
}
