/*
 * Models a store search response whose wrapper pairs a list of company entries with a count.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class SearchStoreEntity(
    val `data`: Data1
) : BaseResponse() {
    /**
     * count is its own String field, not computed from the list.
     */
    data class Data1(
        val data: ArrayList<Data>,
        val count: String
    )

    data class Data(
        val user_headerimg: String,
        val user_id: String,
        val company_name: String
    )
}
