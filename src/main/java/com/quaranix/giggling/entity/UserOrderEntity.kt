/*
 * Holds a user order list response: the outer object wraps a Data1 page, whose list holds Data
 * order records, each with a nested GoodsInfo. The property names keep their snake_case spelling,
 * so renaming one breaks any name-based JSON mapping.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse
import java.util.ArrayList

/**
 * Declares only data itself and inherits everything else from BaseResponse.
 */
data class UserOrderEntity(
    val data: Data1
) : BaseResponse() {
    /**
     * count is a String, so callers must parse it to compare it with the list size.
     */
    data class Data1(
        val data: ArrayList<Data>,
        val count: String
    )

    /**
     * Even numeric values such as goods_num and all_goods_price are strings; single_price is the
     * only Double.
     */
    data class Data(
        val address: String,
        val address_id: String,
        val after_time: String,
        val all_goods_price: String,
        val create_time: String,
        val delivery_type: String,
        val goods_comment: String,
        val goods_id: String,
        val goods_info: GoodsInfo,
        val goods_num: String,
        val goods_specId: String,
        val id: String,
        val integral: String,
        val is_invoice: String,
        val logistics_name: String,
        val logistics_num: String,
        val member_userId: String,
        val name: String,
        val order_num: String,
        val order_type: String,
        val pay_time: String,
        val pay_type: String,
        val phone: String,
        val postage_money: String,
        val remarks: String,
        val single_price: Double,
        val son_order_num: String,
        val status: String,
        val use_integral: String,
        val video_id: String,
        val user_headerimg: String,
        val user_name: String
    )

    /**
     * all_money and good_price are Doubles but num is a String, so arithmetic across them needs
     * num parsed first.
     */
    data class GoodsInfo(
        val all_money: Double,
        val company_name: String,
        val cover_img: String,
        val create_time: String,
        val good_price: Double,
        val goods_id: String,
        val goods_specId: String,
        val num: String,
        val video_title: String
    )
}
