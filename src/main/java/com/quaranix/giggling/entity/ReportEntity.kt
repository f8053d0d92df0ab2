/*
 * Response holding a list of report entries; only each entry's checked flag can change after
 * construction.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class ReportEntity(
    val data: ArrayList<Data>
) : BaseResponse() {
    data class Data(
        val id: String,
        var checked: Boolean,
        val report_class: String
    )
}
