/*
 * Callback set where call receives a phone string and every other action receives a text string.
 */
package com.quaranix.giggling.listener

interface TaskOnClickListener {
    fun call(phone: String)
    fun deleteTask(text: String)
    fun deleteOrder(text: String)
    fun okOrder(text: String)
    fun okOrderF(text: String)

    fun toPay(text: String)
}
