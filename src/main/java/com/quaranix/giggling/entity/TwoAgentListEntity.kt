/*
 * Response model for the second-level city agent list. It carries the BaseResponse fields plus a
 * data wrapper that holds the row list, a count and an is_self flag.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

/**
 * 二级市代商列表
 */
data class TwoAgentListEntity(
        val data: Data1
) : BaseResponse() {
    /**
     * This wrapper sits inside data, so the rows are reached as data.data. Both count and is_self
     * are Strings, so callers must parse them before using them as numbers or flags.
     */
    data class Data1(
            val data: ArrayList<Data>,
            val count: String,
            val is_self: String
    )

    /**
     * One agent row. auth_user_id is the only var, so it is the one field that can be reassigned
     * after construction.
     */
    data class Data(
            val id: String,
            val member_user_id: String,
            var auth_user_id: String,
            val status: String,
            val per_of_com: String,
            val create_time: String,
            val update_time: String,
            val user_headerimg: String,
            val phone: String,
            val user_name: String
    )
}
