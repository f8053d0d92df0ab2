/*
 * Server answer for an order settlement: item lines with image, seller, quantity, unit price,
 * subtotal and stock, plus totals all_num and all_price, all kept as strings.
 */
package com.quaranix.giggling.entity

import com.quaranix.giggling.base.BaseResponse

data class OrderSettlementEntity(val data: Data) : BaseResponse() {
    data class Data(val list: List<OrderSettlement>, val all_num: String, val all_price: String)

    data class OrderSettlement(
        val cover_img: String,
        val company_name: String,
        val num: String,
        val subtotal: String,
        val title: String,
        val unit_price: String,
        val stock: String
    )
}
