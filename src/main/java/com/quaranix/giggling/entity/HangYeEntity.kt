/*
 * Models a response holding a list of lists of items, each with an id, a `val` value and a sort
 * key.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse
import java.io.Serializable

data class HangYeEntity(
    val data: ArrayList<ArrayList<HangYe>>
) : BaseResponse(), Serializable {
    /**
     * The items must also be Serializable so that the outer object can be serialized.
     */
    data class HangYe(
        val id: String,
        val `val`: String,
        val sort: String
    ) : Serializable
}
