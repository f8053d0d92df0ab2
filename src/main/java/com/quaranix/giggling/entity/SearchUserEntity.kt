/*
 * Models a user search response whose wrapper holds user entries and a count, in the same shape as
 * the store search response.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class SearchUserEntity(
    val `data`: Data1
) : BaseResponse() {
    data class Data(
        val id: String,
        val mt_number: String,
        val phone: String,
        val user_headerimg: String,
        val user_name: String
    )

    /**
     * count arrives as a String.
     */
    data class Data1(
        val data: ArrayList<Data>,
        val count: String
    )
}
