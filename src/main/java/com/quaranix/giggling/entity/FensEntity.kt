/*
 * Extends BaseResponse with a data list of records, each linking a follow_userid to a
 * member_userid with a creation time.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class FensEntity(
    val data: ArrayList<Data>
) : BaseResponse() {
    /**
     * Only type is a var, so it can change after construction while every other field stays fixed.
     */
    data class Data(
        val create_time: String,
        val follow_userid: String,
        val id: String,
        val member_userid: String,
        var type: String,
        val user_headerimg: String,
        val user_name: String
    )
}
