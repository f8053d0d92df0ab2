/*
 * Response extending BaseResponse whose Data wraps a list of Data1 records plus a count; the
 * wrapper and item names are swapped compared with HistoryChatListEntity.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class InteractionListEntity(
    val data: Data
) : BaseResponse() {
    data class Data(
        val `data`: ArrayList<Data1>,
        val count: String
    )
    /**
     * A single record tying from_user_id to to_user_id, with ids, type and times all kept as
     * Strings.
     */
    data class Data1(
        val content: String,
        val create_time: String,
        val from_user_id: String,
        val id: String,
        val source_id: String,
        val to_user_id: String,
        val type: String,
        val update_time: String,
        val user_headerimg: String,
        val user_name: String
    )
}
