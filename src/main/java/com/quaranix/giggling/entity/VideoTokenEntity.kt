/*
 * Response wrapper with one data object carrying a token string and a filename.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class VideoTokenEntity(val data: Data) : BaseResponse() {
    data class Data(val token: String, val filename: String)
}
