/*
 * Extends BaseResponse with a data list of user records.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class GSearchUserEntity(
    val data: ArrayList<Data>
) : BaseResponse() {
    /**
     * Only follow is a var, so it can change after construction.
     */
    data class Data(
        val id: String,
        var follow: String,
        val user_headerimg: String,
        val user_name: String
    )
}
