/*
 * Models a response whose data wraps a list of sale records, along with a count that is kept as a
 * String.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class MySaleEntity(
    val data: Data1
) : BaseResponse() {
    data class Data1(
        val data: ArrayList<Data>,
        val count: String
    )

    /**
     * Only ti_chen is a var, so it is the only field that can be reassigned after construction.
     */
    data class Data(
        val exceed_time: String,
        val status: String,
        var ti_chen: String,
        val user_headerimg: String,
        val user_id: String,
        val user_name: String
    )
}
