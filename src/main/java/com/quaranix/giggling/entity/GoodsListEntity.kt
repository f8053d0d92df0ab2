/*
 * Models a goods list response: a wrapper holding the item list and its count, where every item
 * field is a string except the two prices.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class GoodsListEntity(
    val data: Data1
) : BaseResponse() {
    /**
     * The count is a String, so callers must parse it before doing arithmetic.
     */
    data class Data1(
        val data: ArrayList<Data>,
        val count: String
    )

    /**
     * Status is the only var here, so it alone can change after an item is built.
     */
    data class Data(
        val cover_img: String,
        val create_time: String,
        val descript: String,
        val id: String,
        val imgs: String,
        val now_price: Double,
        val old_price: Double,
        val sales: String,
        var status: String,
        val stock: String,
        val title: String,
        val unit_id: String,
        val update_time: String,
        val video_id: String,

        )
}
