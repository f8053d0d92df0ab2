/*
 * Two-way callback where onYesClick gets nullable text and onNoClick gets no arguments.
 */
package com.quaranix.giggling.listener

interface OnClickListenerNew {
    fun onYesClick(text: String?)
    fun onNoClick()
}
