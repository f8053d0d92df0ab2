/*
 * Models a video search response whose entries reuse the home video list item type. The outer and
 * wrapper types are Serializable.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse
import java.io.Serializable

data class SearchVideoEntity(
    val `data`: Data
) : BaseResponse(), Serializable {
    data class Data(
        val data: ArrayList<HomeVideoListEntity.Data>,
        val count: String
    ) : Serializable
}
