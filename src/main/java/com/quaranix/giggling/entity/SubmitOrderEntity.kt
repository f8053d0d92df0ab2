/*
 * Models the reply to an order submission, whose only payload is the order number as a String.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class SubmitOrderEntity(
    val `data`: Data
) : BaseResponse(){
    data class Data(
        val order_num: String
    )
}
