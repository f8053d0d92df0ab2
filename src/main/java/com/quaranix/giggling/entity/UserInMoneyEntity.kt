/*
 * Response model for a user's fund details, with the individual records at data.data.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

/**
 * 用户资金明细
 */
data class UserInMoneyEntity(
        val data: Data1
) : BaseResponse() {
    /**
     * This wrapper holds only the record list; unlike the agent list, it has no count or is_self
     * field.
     */
    data class Data1(
            val data: ArrayList<Data>
    )

    /**
     * One fund record. money and type are Strings, so they must be parsed before any arithmetic or
     * comparison.
     */
    data class Data(
            val create_time: String,
            val des: String,
            val id: String,
            val member_user_id: String,
            val money: String,
            val order_num: String,
            val type: String,
            val update_time: String,
            val company_id: String
    )
}
