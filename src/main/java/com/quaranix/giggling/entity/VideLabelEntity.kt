/*
 * Response wrapper holding a list of labels, where only isCheck is mutable so selection can change
 * in place.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class VideLabelEntity(val data: ArrayList<VideLabelEntity.Data>) : BaseResponse() {
    data class Data(val id: String, val `val`: String, var isCheck: Boolean, val status: String)
}
