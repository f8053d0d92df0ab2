package com.quaranix.giggling.base

/**
 * The envelope every answer shares: code 1 = ok, 401 = login expired, msg for the user.
 */
open class BaseResponse {
    var code: Int = 0
    var msg: String = ""
}
