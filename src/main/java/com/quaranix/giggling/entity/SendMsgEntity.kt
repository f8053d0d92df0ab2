/*
 * Models the response to sending a message, with a user header image, user id, message text and
 * message id.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class SendMsgEntity(
    val data: Data
) : BaseResponse() {
    data class Data(
        val user_header_img: String,
        val user_id: String,
        val msg: String,
        val msg_id: String
    )
}
