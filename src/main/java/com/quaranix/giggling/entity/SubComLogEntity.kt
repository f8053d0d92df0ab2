/*
 * Models a response that wraps a list of log records with a total count, on top of BaseResponse.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class SubComLogEntity(
    val `data`: Data1
) : BaseResponse() {
    data class Data1(
        val `data`: ArrayList<Data>,
        val count: String
    )

    /**
     * Every field is a String, so money, ids and times must be parsed before doing sums or
     * comparisons.
     */
    data class Data(
        val create_time: String,
        val des: String,
        val id: String,
        val member_user_id: String,
        val money: String,
        val order_id: String,
        val order_num: String,
        val title: String,
        val type: String,
        val update_time: String
    )
}
