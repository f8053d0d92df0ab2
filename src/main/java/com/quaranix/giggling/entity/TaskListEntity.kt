/*
 * Models a response that wraps a list of tasks together with a total count kept as a String, on
 * top of BaseResponse.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class TaskListEntity(
    val `data`: Data1
) : BaseResponse(){
    data class Data1(
        val `data`: ArrayList<Data>,
        val count: String
    )

    /**
     * imgs is the only list here, and every other field is a String, so money and commission_money
     * need parsing before any sums.
     */
    data class Data(
        val contacts_name: String,
        val contacts_phone: String,
        val content: String,
        val create_time: String,
        val id: String,
        val imgs: ArrayList<String>,
        val status: String,
        val task_title: String,
        val update_time: String,
        val user_headerimg: String,
        val user_id: String,
        val money: String,
        val commission_money: String,
        val ali_trade_no: String,
        val wx_trade_no: String,
        val pay_type: String
    )
}
