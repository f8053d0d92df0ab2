/*
 * Response extending BaseResponse with a nested page object, where Data1 wraps the chat entries
 * and their count.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class HistoryChatListEntity(
    val data: Data1
) : BaseResponse(){
    data class Data1(
        val `data`: ArrayList<Data>,
        val count: String
    )
    data class Data(
        val content: String,
        val user_headerimg: String,
        val user_id: String,
        val user_name: String
    )
}
