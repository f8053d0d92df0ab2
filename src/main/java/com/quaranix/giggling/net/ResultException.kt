package com.quaranix.giggling.net

/**
 * A server answer whose code is not 1; ErrorUtils shows errMsg and logs out on 401.
 */
class ResultException(val errCode: Int, val errMsg: String) : RuntimeException(errMsg)
