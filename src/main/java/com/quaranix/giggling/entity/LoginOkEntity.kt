/*
 * Models a login response whose data holds a sign and a token.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class LoginOkEntity(
    val data: Data
) : BaseResponse() {
    data class Data(
        val sign: String,
        val token: String
    )
}
