/*
 * Response extending BaseResponse with a list of user entries; every field, including create_time,
 * is held as a String.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class HeiEntity(
    val data: ArrayList<Data>
) : BaseResponse() {
    data class Data(
        val user_name: String,
        val user_headerimg: String,
        val cover_member_userid: String,
        val create_time: String
    )
}
