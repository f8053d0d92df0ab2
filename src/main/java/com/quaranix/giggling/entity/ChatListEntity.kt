/*
 * Models a response wrapping a count and a list of chat entries, each with name, avatar, message
 * and time.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class ChatListEntity(val data: Data) : BaseResponse() {


    data class Data(
        val data: ArrayList<Data1>,
        val count: String
        )
    /**
     * Only msg_count is numeric.
     */
    data class Data1 (
    val id: String,
    val msg_count: Int,
    val msg_time: String,
    val user_headerimg: String,
    val user_name: String,
    val msg_content: String)
}
