/*
 * Models a response carrying a list of goods entries, with prices, stock and ids all held as
 * strings.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class CarGoodslEntity(val data: ArrayList<Data>) : BaseResponse() {


    /**
     * Only num and isChecked are var, so they can change after an entry is built.
     */
    data class Data(
        val all_price: String,
        val cover_img: String,
        val create_time: String,
        val goods_id: String,
        val goods_space_id: String,
        val id: String,
        val member_user_id: String,
        val now_price: String,
        var num: String,
        val price: String,
        val stock: String,
        val title: String,
        var isChecked: Boolean,
        val update_time: String,
        val video_id: String
        )



}
