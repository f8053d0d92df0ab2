/*
 * Server answer whose data holds a token and a sign string.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class RegisterOkEntity(val data: Data) : BaseResponse() {
    data class Data(val token: String, val sign: String)
}
