/*
 * Standalone error shape with an Int code, a message and untyped data; it does not extend
 * BaseResponse.
 */
package com.quaranix.giggling.entity

data class BaseErrorResponse(val code: Int, val msg: String,val data:Any)
