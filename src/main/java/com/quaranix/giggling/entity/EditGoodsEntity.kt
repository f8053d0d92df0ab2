/*
 * Models a BaseResponse subclass that carries one goods record, whose spec entries are nested
 * GoodsSpace objects.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

import java.util.ArrayList

data class EditGoodsEntity (
    val data: Data
) : BaseResponse() {

    /**
     * Prices and sales are Strings, so callers must parse them into numbers themselves.
     */
    data class Data(
        val create_time: String,
        val descript: String,
        val goods_space: ArrayList<GoodsSpace>,
        val id: String,
        val imgs: ArrayList<String>,
        val imgs_pri: ArrayList<String>,
        val now_price: String,
        val old_price: String,
        val sales: String,
        val status: String,
        val title: String,
        val unit_name: String,
        val unit_id: String,
        val update_time: String,
        val video_id: String
    )

    /**
     * Unlike the read-only fields of Data, these fields are var, so a spec entry can be edited in
     * place.
     */
    data class GoodsSpace(
        var descript: String,
        var id: String,
        var price: String,
        var stock: String
    )
}
