/*
 * Response whose data is a list of id, name and status items with a mutable isCheck flag.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class VideDanWeiEntity(val data: ArrayList<Data>) : BaseResponse() {

    data class Data(val id: String, val name: String, var isCheck: Boolean, val status: String)

}
