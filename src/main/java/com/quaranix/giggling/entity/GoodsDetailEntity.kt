/*
 * Models a goods-detail response that extends BaseResponse; the goods record sits two wrappers
 * deep, reached as data.data.good, with its info entries in good_info.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse
import java.util.ArrayList

data class GoodsDetailEntity(
    val data: Data1
): BaseResponse() {

    data class Data1(
        val data: Data
    )

    data class Data(
        val cover_img: String,
        val good: Good,
        val goods_id: String,
        val member_userid: String,
        val id: String,
        val url: String
    )

    /**
     * Prices, sales, status and times are all kept as String, so any arithmetic or comparison
     * needs parsing first.
     */
    data class Good(
        val create_time: String,
        val descript: String,
        val good_info: ArrayList<GoodInfo>,
        val id: String,
        val imgs: String,
        val now_price: String,
        val old_price: String,
        val sales: String,
        val status: String,
        val title: String,
        val unit_id: String,
        val update_time: String,
        val video_id: String
    )
}
