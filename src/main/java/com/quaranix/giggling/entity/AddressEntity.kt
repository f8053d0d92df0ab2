/*
 * Response model wrapping a list of address records; the response and each entry are Serializable.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.io.Serializable

data class AddressEntity(val data: ArrayList<Data>) : BaseResponse(), Serializable {
    /**
     * Flags, ids and timestamps are all typed String.
     */
    data class Data(val address: String, val create_time: String, val id: String, val is_default: String, val member_userId: String, val name: String, val phone: String, val status: String, val update_time: String): Serializable
}
